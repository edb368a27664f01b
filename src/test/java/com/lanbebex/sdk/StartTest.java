/*
 * Follows the app's start from SplashActivity to MainActivity. The splash is first resumed but not
 * made visible, and the test checks that it shows its image and has started nothing. Making it
 * visible lets the 2 s fade run. The test then takes the next started activity as MainActivity,
 * checks every control is visible and draws the window into a PNG.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flamingo.h5.MainActivity;
import com.torvato.channel.lanbebex.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: the splash fades lanbebex_splash_0 in and out, then the game's MainActivity
 * shows its buttons. Its screenshot goes to target/start.png (the README's start command).
 */
public class StartTest extends SdkTest {
    @Test
    public void splashFadesThenMainActivityShowsItsButtons() throws Exception {
        // Not yet visible, so the fade has not run and no activity has started.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        SplashActivity splash = controller.get();
        // The splash layout is the first child of the content view, and its first child is the
        // image.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        long shown = SystemClock.uptimeMillis();
        controller.visible();                      // the frames run the 2 s fade to its end
        idle();
        // The looper's clock moved forward by at least the fade's 2000 ms before MainActivity
        // started.
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        MainActivity main = next(splash, MainActivity.class);

        // The nine names in MainActivity.BUTTONS, plus its textView.
        for (String name : new String[]{"userLogin", "userSwitch", "userLogout", "userPay", "creatRoleBtn",
                "submitDataBtn", "upgradeDataBtn", "updateDataBtn", "showExit", "textView"}) {
            assertEquals(View.VISIBLE, view(main, name).getVisibility());
        }

        View root = main.getWindow().getDecorView();
        // The decor view was laid out by setup(), so it has a real size, and native graphics mode
        // draws real pixels into the bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory; mkdirs does nothing if target already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
