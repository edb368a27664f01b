/*
 * Runs exit, the analytics hooks, WeChat sharing and the device id through MainActivity, and
 * checks the outcome by the game's text and by ShadowLog lines under fixed tags. The analytics and
 * share tests compare a whole ordered log list, so they depend on exactly which lifecycle steps
 * splashThenMain and fastRegisterAndLogin perform, and in what order. Config for analytics and
 * sharing is set on LanbeBexManager's static fields before any activity starts.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.flamingo.h5.MainActivity;
import com.heepay.plugin.exception.CrashHandler;
import com.lanbebex.sdk.Util.LTUserData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torvato.channel.lanbebex.SplashActivity;
import com.torvato.lib.oaid.msa.MSAManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Exit, ad analytics, WeChat share and the device id, as the game reaches them from MainActivity.
 */
public class MiscTest extends SdkTest {
    /**
     * Keeps only the message texts for one tag, in logged order, so a test can compare the whole
     * sequence with equals.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String text(MainActivity main) {
        return text(main, "textView");
    }

    private ActivityController<MainActivity> main() {
        // Grants the permission first so init completes, then idles so work posted during init
        // runs before the controller is returned.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The splash shown and left, then the game's activity paused and resumed. */
    private ActivityController<MainActivity> splashThenMain() {
        // The splash is paused, not destroyed, which puts its onResume and onPause pair in the log
        // before the game's activity starts.
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause();
        // The extra pause and resume add a second onPause and onResume pair for MainActivity, as
        // the expected log lists.
        return main().pause().resume();
    }

    /** Fast register from the login screen: the SDK makes the name, the screen then logs it in. */
    private void fastRegisterAndLogin(MainActivity main) throws Exception {
        // Clears any earlier handler, so the check below shows that opening the SDK screen is what
        // installed the CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        click(main, "userLogin");
        LanbeBexActivity sdk = next(main, LanbeBexActivity.class);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        click(sdk, "lanbebex_login_text_fast_register");
        // Only the password is typed, because the SDK makes the name.
        type(sdk, "lanbebex_register_edit_password", "pw123456");
        click(sdk, "lanbebex_register_btn_register");
        waitUntil(() -> text(main).startsWith("onLoginSuccess"));
    }

    @Test
    public void exitDialogCancelGoesOnAndExitFinishes() {
        MainActivity main = startMain(true);
        click(main, "showExit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button tells the game that exit failed and leaves it running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("onExitGameFail", text(main));
        assertFalse(main.isFinishing());

        click(main, "showExit");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("onExitGameSuccess", text(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void analyticsOnGetsStartLifecycleRegisterLoginAndLogout() throws Exception {
        // Turns analytics on with fixed values, which the expected init line repeats.
        LanbeBexManager.toutiao_is_open = true;
        LanbeBexManager.toutiao_appname = "flamingo";
        LanbeBexManager.toutiao_channel = "lanbebex";
        LanbeBexManager.toutiao_aid = "175001";
        MainActivity main = splashThenMain().get();
        fastRegisterAndLogin(main);
        String userId = LTUserData.s_curUserId;
        click(main, "userLogout");
        assertEquals("onLogoutSuccess", text(main));

        // The id must be numeric, and the expected log below is built from it.
        assertTrue(userId, userId.matches("\\d+"));
        assertEquals(Arrays.asList("onResume SplashActivity", "onPause SplashActivity",
                "init appName=flamingo channel=lanbebex aid=175001", "onResume MainActivity", "onPause MainActivity",
                "onResume MainActivity", "onEventRegister AUTO true", "setUserUniqueID " + userId,
                "setUserUniqueID null"), logs("TeaAgent"));
    }

    @Test
    public void analyticsOffReachesNothing() throws Exception {
        MainActivity main = splashThenMain().get();
        fastRegisterAndLogin(main);
        click(main, "userLogout");
        assertEquals("onLogoutSuccess", text(main));
        // Without toutiao_is_open set, no TeaAgent line is logged at all.
        assertEquals(Arrays.asList(), logs("TeaAgent"));
    }

    @Test
    public void shareRegistersOnceAndSendsImageAndPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File img = new File(context.getFilesDir(), "share.png");
        // Writes a real PNG, so the share code has an image file on disk to read.
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LanbeBexManager.wx_sharing_appid = "wx1234567890abcdef";
        LanbeBexManager.wx_sharing_img = img.getPath();
        LanbeBexManager.wx_sharing_title_img = img.getPath();
        LanbeBexManager.wx_sharing_title = "火烈鸟";
        LanbeBexManager.wx_sharing_web_url = "http://127.0.0.1/share";
        startMain(true);

        // Scenes 0 and 1 are the session and timeline constants, and registerApp is logged once
        // for both sends.
        LanbeBexManager.wxSharingImg(SendMessageToWX.Req.WXSceneSession);
        LanbeBexManager.wxSharingUrl(SendMessageToWX.Req.WXSceneTimeline);
        assertEquals(Arrays.asList("registerApp wx1234567890abcdef: false", "sendReq img scene 0: false",
                "sendReq webpage scene 1: false"), logs("WxSharing"));
    }

    @Test
    public void deviceIdGoesToBackendIsKeptAndSavedOneStandsInForNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An oaid stored before the SDK runs.
        context.getSharedPreferences("ext_data", Context.MODE_PRIVATE).edit().putString("oaid", "saved-before").commit();
        // before the service's entry has run it gives nothing
        assertEquals("saved-before", MSAManager.getOaid(context));

        String user = newAccount(true);
        MainActivity main = startMain(true);
        login(main, "userLogin", user, user);
        waitUntil(() -> text(main).startsWith("onLoginSuccess"));

        String oaid = context.getSharedPreferences("ext_data", Context.MODE_PRIVATE).getString("oaid", "");
        // After login, the stored oaid is no longer the earlier value; it is the one sent in the
        // game's login data and the one getOaid now returns.
        assertNotEquals("saved-before", oaid);
        assertTrue(text(main), text(main).contains("oaid=" + oaid));
        assertEquals(oaid, MSAManager.getOaid(context));
    }
}
