/*
 * Base class for the Robolectric tests, run with native graphics so views really draw. Before each
 * test it starts the server on first use and resets the SDKs' statics. Its helpers reach views by
 * resource-id name, and each click is followed by draining the main looper. Work that finishes on
 * other threads is awaited by polling: waitUntil keeps idling the looper until a condition holds.
 * The server and its accounts persist across tests, so tests must use unique names.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flamingo.h5.MainActivity;
import com.lanbebex.stub.StandInServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server from stubs/ once, on the address the app's config names, and resets
 * the SDKs' statics before each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SdkTest {
    /**
     * Static, so one server serves every test in the JVM. It is started by the first resetProcess.
     */
    protected static StandInServer server;
    protected static String serverUrl;

    @Before
    public void resetProcess() throws Exception {
        if (server == null) {
            Properties config = new Properties();
            // The path is relative to the working directory, the module root. The port is taken
            // from the app's own server URL so the SDK reaches this server unchanged.
            try (FileInputStream in = new FileInputStream("src/main/assets/torvato_config.properties")) {
                config.load(in);
            }
            serverUrl = config.getProperty("server");
            server = StandInServer.start(URI.create(serverUrl).getPort());
        }
        // Clears any notice a previous test set on the shared server.
        server.notice = "";
        // Each row is a class name, a field name and a value given as a string, or null for an
        // object field. setStatic converts the value to the field's type.
        for (String[] field : new String[][]{
                {"com.lanbebex.sdk.LanbeBexManager", "s_isInit", "false"},
                {"com.lanbebex.sdk.LanbeBexManager", "toutiao_is_open", "false"},
                {"com.lanbebex.sdk.LanbeBexManager", "s_loginCallback", null},
                {"com.lanbebex.sdk.Util.LTUtil", "s_isfirstStart", "0"},
                {"com.lanbebex.sdk.Util.LTUtil", "realNameNumber", "0"},
                {"com.lanbebex.sdk.Util.LTUserData", "s_curUserId", ""},
                {"com.lanbebex.sdk.Util.LTUserData", "s_curUserName", ""},
                {"com.lanbebex.sdk.Util.LTUserData", "s_curPassword", ""},
                {"com.lanbebex.sdk.Util.LTUserData", "s_hasLogin", "false"},
                {"com.lanbebex.sdk.Util.LTUserData", "s_isLogin", "false"},
                {"com.lanbebex.sdk.Util.LTUserData", "s_isRegister", "false"},
                {"com.lanbebex.sdk.Util.LTUserData", "s_userInfo", null},
                {"com.lanbebex.sdk.Util.FloatWindowUtil", "s_manager", null},
                {"com.lanbebex.sdk.ysdk.WxSharing", "isRegister", "false"},
                {"com.torvato.sdk.app.floatwindow.FloatWindowManager", "instance", null},
                {"com.torvato.sdk.confuse.config.SdkConfig", "s_config", null},
                {"com.torvato.sdk.m.http.MReqPublic", "s_entryDone", "false"},
                {"com.torvato.lib.oaid.msa.MSAManager", "oaid", ""},
                {"com.bun.miitmdid.core.JLibrary", "s_entered", "false"},
        }) {
            setStatic(field[0], field[1], field[2]);
        }
        // The payment plugin is a singleton, so its paid answer would otherwise carry over from an
        // earlier test.
        com.ipaynow.plugin.api.IpaynowPlugin.getInstance().answerPaid(false);
    }

    protected static void setStatic(String className, String name, String value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and setAccessible
        // opens private ones.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        Class<?> type = field.getType();
        // Only boolean, Boolean and int fields are converted; any other type is given the string
        // as is. For example, "false" becomes Boolean.FALSE and "0" becomes Integer 0.
        field.set(null, value == null ? null : type == boolean.class || type == Boolean.class ? Boolean.valueOf(value)
                : type == int.class ? (Object) Integer.valueOf(value) : value);
    }

    /** A GET on the stand-in server, as another device would make it. */
    protected static String http(String pathAndQuery) throws Exception {
        // Callers search the returned answer text, for example for "ret":0.
        return com.torvato.sdk.framework.http.HttpUtil.request(serverUrl + pathAndQuery, null);
    }

    /** A new account on the server, verified or not; its name is also its password. */
    protected static String newAccount(boolean verified) throws Exception {
        // Starts with a letter, so it passes the screen's first-letter rule, and is at most 11
        // characters: "t" plus up to 10 digits.
        String name = "t" + System.nanoTime() % 10000000000L;
        String answer = http("/user/register?user_name=" + name + "&password=" + name);
        if (verified) {
            // Reads data.user_id from the register answer. A failed register makes this throw,
            // which fails the test.
            String id = new org.json.JSONObject(answer).getJSONObject("data").getString("user_id");
            http("/user/real_name?user_id=" + id + "&real_name=Tester&id_card=11010119900307123X");
        }
        return name;
    }

    /** MainActivity as the game starts it, with READ_PHONE_STATE granted or not. */
    protected MainActivity startMain(boolean grantPhoneState) {
        // Granted before the activity is built, so the SDK already sees the permission when
        // MainActivity's onCreate initialises it. setup() then takes the activity through to
        // resumed and visible.
        if (grantPhoneState) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity that from last started, brought up as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once. The assertion checks both that something started and its class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // Built with the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        // Runs only tasks already due; it does not move the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: server answers come from other threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s of real time, every 10 ms. Each round first idles the main looper
        // so that results posted from other threads get to run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    protected static void idleFor(long millis) {
        // Moves the paused looper's clock forward, running tasks delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static View view(Activity activity, String idName) {
        // Looks the id name up in the app's resources. The result is null when no such view is in
        // the current hierarchy, which RegisterTest checks for.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    protected static void click(Activity activity, String idName) {
        // Idling afterwards runs main-thread work posted by the click. Work done on other threads
        // still needs waitUntil.
        view(activity, idName).performClick();
        idle();
    }

    protected static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    protected static void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
    }

    /** The game's button opens the login screen, where the user types a name and password. */
    protected static LanbeBexActivity login(MainActivity main, String button, String name, String password) {
        // Like RegisterTest.open, but it builds whatever activity started without checking its
        // class, then fills in and submits the login form. The login result arrives later, so
        // callers must wait for it.
        click(main, button);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LanbeBexActivity screen = Robolectric.buildActivity(LanbeBexActivity.class, intent).setup().get();
        type(screen, "lanbebex_login_edit_user", name);
        type(screen, "lanbebex_login_edit_password", password);
        click(screen, "lanbebex_login_btn_submit");
        return screen;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
