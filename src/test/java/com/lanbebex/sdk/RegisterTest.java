/*
 * Drives MainActivity's login button into LanbeBexActivity and, from there, its register,
 * agreement and find-password links, then the modify-password and bind-phone fragments. Each test
 * types into the screens and waits for a toast, a saved account or the game's callback text. It
 * then checks the result on both sides: LTUtil's locally saved users, the picture saved under
 * Pictures/lanbebex, and a login made straight against the server. The server is started once and
 * kept for all tests, so every test makes fresh names and phones with System.nanoTime to avoid
 * clashing with accounts from earlier tests.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.flamingo.h5.MainActivity;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.fragment.BindingPhoneFragment;
import com.lanbebex.sdk.fragment.LoginViewFragment;
import com.lanbebex.sdk.fragment.ModifyPasswordViewFragment;
import com.lanbebex.stub.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Register (username and phone), the service agreement, find password, and the two screens
 * nothing reaches yet, from MainActivity's login screen against the stand-in server.
 */
public class RegisterTest extends SdkTest {
    /**
     * MainActivity writes each platform callback it receives into textView. This text therefore
     * stays empty until a login or other callback reaches the game.
     */
    private static String game(MainActivity main) {
        return text(main, "textView");
    }

    /** The login screen, opened by the game's login button, then one of its links. */
    private LanbeBexActivity open(MainActivity main, String link) {
        // next() asserts that the started activity is LanbeBexActivity and takes it through setup,
        // so the screen is resumed and laid out before the link is clicked. A null link leaves the
        // plain login screen, and the caller then swaps its fragment itself.
        click(main, "userLogin");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        if (link != null) {
            click(screen, link);
        }
        return screen;
    }

    /** The code the server "sent" to the phone: its log stands in for the SMS. */
    @SuppressWarnings("unchecked")
    private static String smsCode(String phone) {
        try {
            // StandInServer keeps the last code it sent, keyed by phone, in its private field
            // codes. The value is null until the server has handled a send-code request for that
            // phone, which is why callers waitUntil it is non-null. A reflection failure becomes
            // an AssertionError so the test fails plainly.
            Field codes = StandInServer.class.getDeclaredField("codes");
            codes.setAccessible(true);
            return ((Map<String, String>) codes.get(server)).get(phone);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String newPhone() {
        // Gives "139" and then nanoTime modulo 10^8, zero-padded to 8 digits, for 11 digits in
        // all. For example, nanoTime 123456789012 gives 56789012, so the phone is 13956789012.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private static int pictures() {
        // File.list() returns null when the folder does not exist, which counts as 0. The tests
        // expect exactly 1 after a single registration.
        String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lanbebex").list();
        return saved == null ? 0 : saved.length;
    }

    @Test
    public void usernameRegisterSavesShrinksTheSnapshotAndLogsIn() throws Exception {
        MainActivity main = startMain(true);
        LanbeBexActivity screen = open(main, "lanbebex_login_text_fast_register");
        String name = text(screen, "lanbebex_register_edit_user");
        // The screen fills in a generated name: one lowercase letter and seven digits, such as
        // a1234567. The name is also the assertion message, so a failure shows what was generated.
        assertTrue(name, name.matches("[a-z]\\d{7}"));
        // In username mode the phone-code row is hidden.
        assertEquals(View.GONE, view(screen, "lanbebex_register_phone").getVisibility());
        type(screen, "lanbebex_register_edit_password", "secret1");
        click(screen, "lanbebex_register_btn_register");
        // The account is saved locally only after the server's answer, which arrives off the main
        // thread, so this is polled rather than checked once.
        waitUntil(() -> LTUtil.getInstance().getUserData(main, name) != null);
        // Advances the main looper's clock by 600 ms so the delayed steps run before the toast and
        // the callback are checked.
        idleFor(600);                                                  // the snapshot shrinks away
        assertTrue(ShadowToast.showedToast("注册成功"));
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
        // The registration has saved exactly one picture.
        assertEquals(1, pictures());
        // The newly registered account is first in the saved list.
        assertEquals(name, LTUtil.getInstance().getUserDataList(main).get(0).userName);
        // The Bundle printed into textView on login includes the token the server gave.
        assertTrue(game(main).contains("token="));
    }

    @Test
    public void usernameRegisterErrors() throws Exception {
        // Registered straight on the server, so the name already exists when the screen tries it.
        String taken = newAccount(false);
        MainActivity main = startMain(true);
        LanbeBexActivity screen = open(main, "lanbebex_login_text_fast_register");
        type(screen, "lanbebex_register_edit_password", "secret1");
        // The checkbox starts checked, so this click unchecks it. Registering is then refused
        // locally with a toast and no request.
        click(screen, "check_agree_intnet_agreement");
        click(screen, "lanbebex_register_btn_register");
        assertEquals("您必须同意网络服务协议", toast());

        // Checks the agreement again so the next refusal comes from the name rule alone.
        click(screen, "check_agree_intnet_agreement");
        // The first character is a digit, which the screen rejects before any request.
        type(screen, "lanbebex_register_edit_user", "1abc");
        click(screen, "lanbebex_register_btn_register");
        assertEquals("用户名首字母必须为字母", toast());

        // A valid but taken name passes the local checks. The server refuses it, and its answer
        // comes on another thread, hence waitUntil.
        type(screen, "lanbebex_register_edit_user", taken);
        click(screen, "lanbebex_register_btn_register");
        waitUntil(() -> "注册失败:帐号已存在".equals(toast()));
        // The progress dialog shown while registering has been dismissed after the failure.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());   // "自动注册中..." closed
        // No callback reached the game, so its text stays empty.
        assertEquals("", game(main));
    }

    @Test
    public void phoneRegisterWithTheSentCodeLogsInWithThePhone() throws Exception {
        String phone = newPhone();
        MainActivity main = startMain(true);
        LanbeBexActivity screen = open(main, "lanbebex_login_text_fast_register");
        // The login screen's register button then opens phone mode inside the same activity, so
        // view() keeps finding fields on screen.
        click(screen, "lanbebex_register_btn_return");              // username mode was seen first
        click(screen, "lanbebex_login_btn_register");
        // Kept so its enabled state can be checked across the countdown.
        View codeButton = view(screen, "lanbebex_register_get_code_btn");
        // Five digits is not a valid phone. The screen refuses with a toast, sends no request, and
        // the button stays enabled.
        type(screen, "lanbebex_register_edit_user", "12345");
        click(screen, "lanbebex_register_get_code_btn");
        assertEquals("请输入正确的手机号", toast());
        assertTrue(codeButton.isEnabled());

        type(screen, "lanbebex_register_edit_user", phone);
        click(screen, "lanbebex_register_get_code_btn");
        // A valid phone disables the button at once, before the server has answered.
        assertFalse(codeButton.isEnabled());
        waitUntil(() -> smsCode(phone) != null);
        type(screen, "lanbebex_register_edit_password", "secret2");
        // Picks a code that surely differs from the sent one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(screen, "lanbebex_register_edit_phone", "000000".equals(smsCode(phone)) ? "111111" : "000000");
        click(screen, "lanbebex_register_btn_register");
        waitUntil(() -> "注册失败:验证码错误".equals(toast()));
        // Advancing the clock by 60 s re-enables the button, so the countdown lasts at most 60 s.
        idleFor(60000);
        assertTrue(codeButton.isEnabled());

        type(screen, "lanbebex_register_edit_phone", smsCode(phone));
        click(screen, "lanbebex_register_btn_register");
        waitUntil(() -> LTUtil.getInstance().getUserData(main, phone) != null);
        idleFor(600);
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
        // On the server the account is named "m" plus the phone, while locally (next line) it is
        // saved under the bare phone.
        assertTrue(http("/user/login?user_name=m" + phone + "&password=secret2").contains("\"ret\":0"));
        assertEquals(phone, LTUtil.getInstance().getUserDataList(main).get(0).userName);
        assertEquals(1, pictures());

        // A second login screen from the game's button, then phone mode again. Registering the
        // same phone once more is refused, and this toast has no failure prefix, unlike the
        // username path.
        LanbeBexActivity again = open(main, "lanbebex_login_btn_register");
        type(again, "lanbebex_register_edit_user", phone);
        click(again, "lanbebex_register_get_code_btn");
        waitUntil(() -> smsCode(phone) != null);
        type(again, "lanbebex_register_edit_password", "secret3");
        type(again, "lanbebex_register_edit_phone", smsCode(phone));
        click(again, "lanbebex_register_btn_register");
        waitUntil(() -> "帐号已存在".equals(toast()));
    }

    @Test
    public void modeButtonsAndTheAgreementKeepTheScreen() throws Exception {
        MainActivity main = startMain(true);
        // The login screen's register button opens phone mode, with the code row shown.
        LanbeBexActivity screen = open(main, "lanbebex_login_btn_register");
        assertEquals(View.VISIBLE, view(screen, "lanbebex_register_phone").getVisibility());
        // Username mode hides the code row, shows its own title and swaps the field's hint to
        // user_hint.
        click(screen, "lanbebex_user_register_btn");
        assertEquals(View.GONE, view(screen, "lanbebex_register_phone").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "text_user_register").getVisibility());
        assertEquals(screen.getString(screen.getResources().getIdentifier("user_hint", "string", screen.getPackageName())),
                ((EditText) view(screen, "lanbebex_register_edit_user")).getHint().toString());
        click(screen, "lanbebex_phone_register_btn");
        assertEquals(View.VISIBLE, view(screen, "lanbebex_register_phone").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "text_phone_register").getVisibility());

        // Typed before opening the agreement, to show that the register field's text survives the
        // round trip.
        type(screen, "lanbebex_register_edit_user", "13900001111");
        click(screen, "agree_internet_agreement");
        assertEquals(screen.getString(screen.getResources().getIdentifier("procatcol_user_detail_content", "string", screen.getPackageName())),
                text(screen, "protocal_user_content"));
        // While the agreement shows, the register field is not in the activity at all.
        assertNull(view(screen, "lanbebex_register_edit_user"));
        click(screen, "return_home_page");
        // Coming back restores the register screen with the typed phone kept.
        assertEquals("13900001111", text(screen, "lanbebex_register_edit_user"));
    }

    @Test
    public void findPasswordSetsANewOneWithTheSentCode() throws Exception {
        String phone = newPhone();
        // The account is made straight on the server. The first http call returns after the code
        // is stored, so smsCode can read it directly.
        http("/user/send_code?phone=" + phone + "&type=register");
        http("/user/register?user_name=m" + phone + "&password=old1&code=" + smsCode(phone));
        MainActivity main = startMain(true);
        LanbeBexActivity screen = open(main, "lanbebex_login_find_password");
        type(screen, "lanbebex_find_password_edit_phone", phone);
        click(screen, "lanbebex_find_password_get_code_btn");
        waitUntil(() -> smsCode(phone) != null);
        type(screen, "lanbebex_find_password_edit_password", "new1");
        // A leading x makes the code wrong whatever was sent.
        type(screen, "lanbebex_find_password_edit_code", "x" + smsCode(phone));
        click(screen, "lanbebex_find_password_btn");
        waitUntil(() -> "找回密码失败:验证码错误".equals(toast()));

        type(screen, "lanbebex_find_password_edit_code", smsCode(phone));
        click(screen, "lanbebex_find_password_btn");
        // On success the screen goes back to the login view with the phone already filled in.
        waitUntil(() -> view(screen, "lanbebex_login_edit_user") != null);
        assertEquals(phone, text(screen, "lanbebex_login_edit_user"));
        type(screen, "lanbebex_login_edit_password", "old1");
        click(screen, "lanbebex_login_btn_submit");
        // The old password no longer works and the new one logs in.
        waitUntil(() -> "密码错误".equals(toast()));
        type(screen, "lanbebex_login_edit_password", "new1");
        click(screen, "lanbebex_login_btn_submit");
        waitUntil(() -> game(main).startsWith("onLoginSuccess"));
    }

    @Test
    public void modifyPasswordAndBindPhoneMakeTheirOneRequest() throws Exception {
        // Verified through real_name; the name doubles as its password.
        String name = newAccount(true);
        MainActivity main = startMain(true);
        LanbeBexActivity screen = open(main, null);
        // Neither screen has a link leading to it, so the test puts each fragment into the
        // activity's lanbebex_activity container through LoginViewFragment's static
        // s_loginFragment.
        int container = screen.getResources().getIdentifier("lanbebex_activity", "id", screen.getPackageName());
        LoginViewFragment.s_loginFragment.replaceFragment(container, new ModifyPasswordViewFragment());
        // Runs the fragment transaction so the fragment's views exist before they are typed into.
        idle();
        type(screen, "lanbebex_modify_edit_user", name);
        type(screen, "lanbebex_modify_edit_old_password", "wrong");
        type(screen, "lanbebex_modify_edit_new_password", "changed");
        click(screen, "lanbebex_modify_btn_submit");
        waitUntil(() -> "修改密码失败:密码错误".equals(toast()));
        // The right old password is the account name.
        type(screen, "lanbebex_modify_edit_old_password", name);
        click(screen, "lanbebex_modify_btn_submit");
        // On success the login view comes back with the new password filled in.
        waitUntil(() -> view(screen, "lanbebex_login_edit_user") != null);
        assertEquals("changed", text(screen, "lanbebex_login_edit_password"));
        assertTrue(http("/user/login?user_name=" + name + "&password=changed").contains("\"ret\":0"));

        click(screen, "lanbebex_login_btn_submit");
        // Binding works on the logged-in user, so the test waits until s_curUserId is set.
        waitUntil(() -> !LTUserData.s_curUserId.isEmpty());
        String phone = newPhone();
        // The bind code is requested straight from the server rather than through a code button.
        http("/user/send_code?phone=" + phone + "&type=bind");
        LanbeBexActivity bind = open(main, null);
        LoginViewFragment.s_loginFragment.replaceFragment(container, new BindingPhoneFragment());
        idle();
        type(bind, "edit_bindphone_again_phone", phone);
        type(bind, "lanbebex_register_edit_bindcode", smsCode(phone));
        click(bind, "sure_binding_phone");
        waitUntil(() -> "绑定成功".equals(toast()));
        // A successful bind sets LTUtil.s_phonesign to 1.
        assertEquals(1, LTUtil.s_phonesign);
        // The bound phone now works as a login name with the changed password, and the server
        // reports the binding.
        assertTrue(http("/user/login?user_name=" + phone + "&password=changed").contains("\"is_bindphone\":1"));
    }
}
