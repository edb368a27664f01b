/*
 * Drives the SDK's floating button through MainActivity under Robolectric. Each test shows the
 * button, then reads its view and window layout params from FloatWindowManager's private fields by
 * reflection. Touches are replayed as raw screen points through touch, tap and drag, and each
 * event is followed by idle() so posted work runs before the asserts. The main field is read by
 * floatView, params, part, width, height and restart, so every test assigns it before calling
 * them. restart clears both singletons, so the next showFloatView builds a new button from the
 * config and the saved position.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flamingo.h5.MainActivity;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.torvato.sdk.app.floatwindow.FloatWindowManager;
import com.torvato.sdk.confuse.config.SdkConfig;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The floating button: shown after login over the game, away while paused or logged out; its
 * start position, saved position, snap to the nearer edge, tap versus drag, menu and collapse.
 */
public class FloatWindowTest extends SdkTest {
    /**
     * Set by each test before any helper runs; every lookup of the button goes through this
     * activity.
     */
    private MainActivity main;

    @Test
    public void showsAfterLoginAndFollowsTheGamesPauseResumeAndLogout() throws Exception {
        // The account name doubles as its password in the login below.
        String name = newAccount(true);
        // Granted before setup, so the game's init completes without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        main = game.get();
        game.pause();                               // the login screen covers the game
        login(main, "userLogin", name, name);
        assertFalse(shown());
        TextView text = (TextView) view(main, "textView");
        // Login finishes asynchronously, so the test waits for the game's text to show the success
        // callback before resuming.
        waitUntil(() -> text.getText().toString().startsWith("onLoginSuccess"));
        // Resuming after a successful login is what brings the button up.
        game.resume();
        assertTrue(shown());
        assertEquals(height() / 2, params().y);     // the config's code 1: (0, h/2)

        game.pause();
        assertFalse(shown());
        game.resume();
        assertTrue(shown());

        // The logout result is checked straight after the click, without waitUntil.
        click(main, "userLogout");
        assertTrue(text.getText().toString().startsWith("onLogoutSuccess"));
        // A pause and resume cycle after logout must not bring the button back.
        game.pause();
        game.resume();
        assertFalse(shown());
    }

    @Test
    public void aGameActivityStartedAfterTheFirstWasDestroyedGetsItsOwnButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first activity gets a button and is then fully destroyed before a second one starts.
        LanbeBexManager.showFloatView(first.get());
        first.pause().stop().destroy();
        main = startMain(true);
        LanbeBexManager.showFloatView(main);
        assertTrue(shown());
        // The button's view must be built on the new activity's context, not kept on the destroyed
        // one.
        assertSame(main, floatView().getContext());
    }

    @Test
    public void startsAtTheConfiguredCodeOrWhereItWasLeftUnlessSwitchedOff() throws Exception {
        main = startMain(true);
        // The config's Properties is edited in place; each restart makes the SDK read the new
        // value.
        Properties config = (Properties) field(SdkConfig.get(main), "props");
        int w = width(), h = height();
        // Expected start for floatPosition codes 0 to 5: x is 0 for codes 0 to 2 and w for 3 to 5,
        // and y is top, middle or bottom; for example, code 4 gives (w, h/2).
        int[][] starts = {{0, 0}, {0, h / 2}, {0, h}, {w, 0}, {w, h / 2}, {w, h}};
        for (int code = 0; code < starts.length; code++) {
            config.setProperty("floatPosition", String.valueOf(code));
            restart();
            assertEquals("code " + code, starts[code][0], params().x);
            assertEquals("code " + code, starts[code][1], params().y);
        }

        drag(w - 20, h - 20, w / 4, h / 3);        // from (w, h) to the left half
        // Released at w/4, which is left of centre, so x snaps to 0.
        assertEquals(0, params().x);
        restart();                                  // comes back where it was left, not at code 5
        assertEquals(0, params().x);
        // The saved y is the finger's raw y minus the 10 px the touch sits inside the button: h/3
        // - 10.
        assertEquals(h / 3 - 10, params().y);

        // With floatEnabled false, the button is not shown on the next restart, whatever the saved
        // position.
        config.setProperty("floatEnabled", "false");
        restart();
        assertFalse(shown());
    }

    @Test
    public void dragSnapsToTheNearerEdgeTapTogglesTheMenuAndIdleCollapsesInward() throws Exception {
        main = startMain(true);
        LanbeBexManager.showFloatView(main);        // code 1: (0, h/2)
        int w = width(), h = height();
        assertTrue(shown());
        // Freshly shown, the full logo is visible.
        assertEquals(View.VISIBLE, part("logo").getVisibility());

        idleFor(3200);                              // 3 s untouched: the half logo facing right
        assertEquals(View.GONE, part("logo").getVisibility());
        assertEquals(View.GONE, part("out").getVisibility());
        assertEquals(View.VISIBLE, part("logoright").getVisibility());

        drag(10, h / 2 + 10, w / 2 + 20, h / 4);   // released right of the centre
        // Snapped to the right edge, x = w; y is h/4 - 10 because the finger is 10 px into the
        // button.
        assertEquals(w, params().x);
        assertEquals(h / 4 - 10, params().y);
        idleFor(3200);
        // At the right edge, the collapsed half logo faces left instead.
        assertEquals(View.VISIBLE, part("logoleft").getVisibility());
        assertEquals(View.GONE, part("logoright").getVisibility());

        tap(w - 20, h / 4, 11);                     // 11 px of movement is still a tap
        // The 11 px move shifts the button off the edge, to w - 20 + 11 - 10 = w - 19, and a tap
        // does not snap it back.
        assertTrue(params().x < w);                 // not snapped
        PopupWindow menu = (PopupWindow) field(FloatWindowManager.getInstance(main), "menuPopup");
        assertTrue(menu.isShowing());
        assertEquals(View.INVISIBLE, part("out").getVisibility());
        assertEquals(-menu.getContentView().getWidth(), menuX(menu));   // left of the button
        idleFor(3200);                              // no collapse while the menu is open
        assertEquals(View.VISIBLE, part("logo").getVisibility());

        // Taps at the raw point where the previous tap ended, (w - 9, h/4 + 11), so the button
        // does not move.
        tap(w - 9, h / 4 + 11, 0);                  // the second tap closes it
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, part("out").getVisibility());

        drag(w - 9, h / 4 + 11, w / 2 - 1, h / 2);     // released left of the centre
        assertEquals(0, params().x);
        // y is again the raw y minus 10: h/2 - 10.
        assertEquals(h / 2 - 10, params().y);
        // With the button at the left edge, the menu opens to its right, at x equal to the
        // button's width.
        tap(10, h / 2, 0);
        assertEquals(floatView().getWidth(), menuX(menu));                // right of the button
    }

    /** Down, a move of the given size, up, and the menu's 100 ms and the shrink's 300 ms. */
    private void tap(float rawX, float rawY, int moved) throws Exception {
        touch(MotionEvent.ACTION_DOWN, rawX, rawY);
        // moved is added to both axes, so 11 moves the finger 11 px right and 11 px down.
        if (moved > 0) {
            touch(MotionEvent.ACTION_MOVE, rawX + moved, rawY + moved);
        }
        touch(MotionEvent.ACTION_UP, rawX + moved, rawY + moved);
        idleFor(400);
    }

    /** The popup's x, which Android takes relative to the button's window. */
    private static int menuX(PopupWindow menu) {
        // Reads x from the layout params of the popup's root view, so it is only meaningful while
        // the popup is showing.
        return ((WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams()).x;
    }

    /** A new process's button: the old one removed, the statics gone, shown again. */
    private void restart() throws Exception {
        // The old view is removed while the singletons still point at it; only then are they
        // cleared.
        FloatWindowUtil.removeView();
        // Clearing both singletons makes the next showFloatView build a new manager, as a new
        // process would.
        setStatic("com.torvato.sdk.app.floatwindow.FloatWindowManager", "instance", null);
        setStatic("com.lanbebex.sdk.Util.FloatWindowUtil", "s_manager", null);
        LanbeBexManager.showFloatView(main);
    }

    /** The finger 10 px into the button, at (rawX, rawY) on the screen. */
    private void touch(int action, float rawX, float rawY) throws Exception {
        // obtain gives the raw and local points the same coordinates; setLocation then moves only
        // the local point to (10, 10), and the raw screen point stays as given.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.setLocation(10, 10);
        floatView().dispatchTouchEvent(event);
        event.recycle();
        // Idles after every event, so any handler the touch posted runs before the next event.
        idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) throws Exception {
        // Two moves, through the midpoint, make the gesture travel far enough to count as a drag
        // rather than a tap.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private View floatView() throws Exception {
        // Read fresh on each call, because restart replaces the manager and, with it, the view.
        return (View) field(FloatWindowManager.getInstance(main), "floatView");
    }

    private boolean shown() throws Exception {
        // Idles first, so a pending attach or removal is applied before the check.
        idle();
        // The field is null until the manager has built the view.
        return floatView() != null && floatView().isAttachedToWindow();
    }

    private WindowManager.LayoutParams params() throws Exception {
        return (WindowManager.LayoutParams) floatView().getLayoutParams();
    }

    private View part(String name) throws Exception {
        // Finds the part by the name prefixed with torvato_floatbutton_, looked up among the app's
        // id resources.
        return floatView().findViewById(main.getResources().getIdentifier("torvato_floatbutton_" + name, "id", main.getPackageName()));
    }

    private int width() {
        // The display size that the start codes and snap edges are measured against.
        return main.getWindowManager().getDefaultDisplay().getWidth();
    }

    private int height() {
        return main.getWindowManager().getDefaultDisplay().getHeight();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
