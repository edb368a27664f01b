/*
 * Drives login, switch, logout and the login screen's controls from MainActivity's buttons. It
 * checks what reaches the game's text view, the saved account list and the static LTUserData
 * fields. Answers come from the test base's server over HTTP and arrive asynchronously, so most
 * steps wait on the game's text or a toast before asserting. Some tests reset static login fields
 * by hand, such as s_isLogin or s_curUserName, so that a later click runs as it would in a new
 * process.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flamingo.h5.MainActivity;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.SharePrefrenceUtils;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.UserCenterFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login, switch and logout from MainActivity's buttons through the login screen, against the
 * stand-in server.
 */
public class LoginTest extends SdkTest {
    /**
     * The game's text view, where MainActivity writes each callback's name and its data.
     */
    private static String game(MainActivity main) {
        return text(main, "textView");
    }

    @Test
    public void loginReachesTheGameThroughTheBackendAndSavesTheAccount() throws Exception {
        String name = newAccount(true);
        MainActivity main = startMain(true);
        // The account's name is also its password.
        LanbeBexActivity screen = login(main, "userLogin", name, name);
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
        // The user id sent to the game must match the one the SDK keeps statically.
        assertTrue(game(main), game(main).contains("user_id=" + LTUserData.s_curUserId));
        assertTrue(game(main).contains("token="));
        assertTrue(screen.isFinishing());
        // The account just used becomes the first entry in the saved list.
        assertEquals(name, LTUtil.getInstance().getUserDataList(main).get(0).userName);
        assertTrue(SharePrefrenceUtils.getBooleanData(main, UserCenterFragment.LoginIdentifacation));

        // the next login screen holds the latest account; switch gives the game a switch result
        LTUserData.s_isLogin = false;
        click(main, "userSwitch");
        LanbeBexActivity again = next(main, LanbeBexActivity.class);
        // The name field is prefilled with the latest saved account, so submitting needs no
        // typing.
        assertEquals(name, text(again, "lanbebex_login_edit_user"));
        click(again, "lanbebex_login_btn_submit");
        // The same submit is now reported to the game as a switch, not a login.
        waitUntil(() -> game(main).startsWith("onSwitchSuccess"));
    }

    @Test
    public void loginErrorsAreShownAndNothingReachesTheGame() throws Exception {
        String name = newAccount(true);
        MainActivity main = startMain(true);
        // An empty name is rejected on the screen itself, before any request is sent.
        LanbeBexActivity screen = login(main, "userLogin", "", "x");
        assertEquals("用户名不能为空", toast());
        assertNull(ShadowDialog.getLatestDialog());                  // no request, no wait dialog

        // Each row holds a user, a password and the exact error toast expected: an unknown name, a
        // wrong password, and a password of blanks only.
        String[][] cases = {{"nobody" + name, "x", "帐号不存在"}, {name, "wrong", "密码错误"}, {name, "   ", "输入为空"}};
        for (String[] c : cases) {
            type(screen, "lanbebex_login_edit_user", c[0]);
            type(screen, "lanbebex_login_edit_password", c[1]);
            click(screen, "lanbebex_login_btn_submit");
            // These errors come back from the server, so the test waits for the toast instead of
            // checking at once.
            waitUntil(() -> c[2].equals(toast()));
        }
        // No failed attempt reaches the game, and the screen stays open for another try.
        assertEquals("", game(main));
        assertFalse(screen.isFinishing());

        // the channel passed a session the backend does not know: the game gets its refusal
        LanbeBexLoginCallback.Data data = new LanbeBexLoginCallback.Data();
        data.userId = "100001";
        data.sessionId = "forged";
        // Calls the login callback directly with code 0 and a session id the server never issued;
        // the server's session check turns this into a login failure for the game.
        LanbeBexManager.loginCallback(0, "succeed", data);
        waitUntil(() -> game(main).equals("onLoginFail session校验失败"));
    }

    @Test
    public void savedAccountLogsInByItselfAfterThreeSecondsUnlessCancelled() throws Exception {
        String name = newAccount(true);
        MainActivity main = startMain(true);
        LTUtil.getInstance().saveUserData(main, name, name, true);    // what an earlier run left

        click(main, "userLogin");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        // The countdown dialog appears as soon as the screen opens, with no submit clicked.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("3秒后自动登录", text(wait, "lanbebex_wait_text"));
        // Left alone, the countdown ends in a login that finishes the screen.
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
        assertTrue(screen.isFinishing());

        // a new process: the countdown shows, and its cancel stops it
        LTUserData.s_curUserName = "";
        click(main, "userLogin");
        next(main, LanbeBexActivity.class);
        Dialog second = ShadowDialog.getLatestDialog();
        view(second, "lanbebex_wait_btn_cancel").performClick();
        assertFalse(second.isShowing());
        // Sleeps on the real clock and then idles, so anything the countdown had scheduled would
        // have run by the check.
        Thread.sleep(2500);
        idle();
        assertFalse(LTUserData.s_isLogin);
        // Cancelling leaves the saved list as it was, with its one account.
        assertEquals(1, LTUtil.getInstance().getUserDataList(main).size());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static android.view.View view(Dialog dialog, String id) {
        Context c = dialog.getContext();
        // Looks the id up by name in the resources of the dialog's own context.
        return dialog.findViewById(c.getResources().getIdentifier(id, "id", c.getPackageName()));
    }

    @Test
    public void arrowListsSavedAccountsToPickOrDelete() throws Exception {
        MainActivity main = startMain(true);
        // Saved in this order so that latest comes first in the list and prefills the field.
        LTUtil.getInstance().saveUserData(main, "older", "p1");
        LTUtil.getInstance().saveUserData(main, "latest", "p2");
        click(main, "userLogin");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        assertEquals("latest", text(screen, "lanbebex_login_edit_user"));

        click(screen, "lanbebex_login_layout_arrow");
        ListView list = (ListView) popup().getContentView();
        // A ListView creates its rows only during layout, so it is measured and laid out by hand
        // before getChildAt is used.
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 300, 200);
        assertEquals(2, list.getCount());
        // Row 1 holds the older account; picking it fills both fields and closes the popup.
        list.performItemClick(list.getChildAt(1), 1, 1);            // "older"
        assertEquals("older", text(screen, "lanbebex_login_edit_user"));
        assertEquals("p1", text(screen, "lanbebex_login_edit_password"));
        assertNull(popup());

        click(screen, "lanbebex_login_layout_arrow");
        list = (ListView) popup().getContentView();
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 300, 200);
        // Row 0 holds latest; its delete button removes it from the adapter and from storage, and
        // the name field falls back to the remaining account.
        list.getChildAt(0).findViewById(screen.getResources().getIdentifier("lanbebex_login_list_dele", "id", screen.getPackageName())).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertNull(LTUtil.getInstance().getUserData(main, "latest"));
        assertEquals("older", text(screen, "lanbebex_login_edit_user"));
    }

    private static PopupWindow popup() throws Exception {
        // The popup sits in a private field of the fragment held by the static s_loginFragment, so
        // it is read by reflection; after a pick it reads null.
        Field field = LoginViewFragment.class.getDeclaredField("m_popWindow");
        field.setAccessible(true);
        return (PopupWindow) field.get(LoginViewFragment.s_loginFragment);
    }

    @Test
    public void eyeShowsAndHidesThePassword() throws Exception {
        MainActivity main = startMain(true);
        click(main, "userLogin");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        EditText password = (EditText) view(screen, "lanbebex_login_edit_password");
        // The password starts hidden, and each tap on the eye swaps the transformation method.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen, "lanbebex_login_layout_eye");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(screen, "lanbebex_login_layout_eye");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void logoutTellsTheGameOnceAndDropsAutoLogin() throws Exception {
        String name = newAccount(true);
        MainActivity main = startMain(true);
        // Logout with no one logged in sends the game no callback at all.
        click(main, "userLogout");                                    // nobody logged in
        assertEquals("", game(main));

        login(main, "userLogin", name, name);
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
        click(main, "userLogout");
        assertEquals("onLogoutSuccess", game(main));
        // Logout empties the current user id and clears the flag that auto login depends on.
        assertEquals("", LTUserData.s_curUserId);
        assertFalse(SharePrefrenceUtils.getBooleanData(main, UserCenterFragment.LoginIdentifacation));
    }

    @Test
    public void noticeShowsAfterLoginAndCloseEndsTheScreen() throws Exception {
        String name = newAccount(true);
        // Set before login, so the notice text can be awaited on the screen after the login
        // succeeds.
        server.notice = "今晚维护";
        MainActivity main = startMain(true);
        LanbeBexActivity screen = login(main, "userLogin", name, name);
        waitUntil(() -> "今晚维护".equals(text(screen, "notice_content_content_text")));
        // The notice keeps the login screen open until its close image is tapped.
        assertFalse(screen.isFinishing());
        click(screen, "notice_close_image");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unverifiedUserGetsTheRealNameScreen() throws Exception {
        // The false argument gives an account that needs real-name verification, which brings up
        // that screen after login.
        String name = newAccount(false);
        MainActivity main = startMain(true);
        LanbeBexActivity screen = login(main, "userLogin", name, name);
        waitUntil(() -> view(screen, "edit_real_anth") != null);
        type(screen, "edit_real_anth", "张三");
        // A 16-digit number is rejected on the screen with a format toast; the 18-digit number
        // below is accepted.
        type(screen, "edit_real_anth_password", "1101011990030712");
        click(screen, "realname_submit_authencation");
        assertEquals("身份证号码格式不正确", toast());

        type(screen, "edit_real_anth_password", "110101199003071234");
        click(screen, "realname_submit_authencation");
        waitUntil(screen::isFinishing);
        assertEquals("实名认证成功", toast());
        // A fresh login request over HTTP shows that the server has now stored is_idauth as 1.
        assertTrue(http("/user/login?user_name=" + name + "&password=" + name).contains("\"is_idauth\":1"));
    }
}
