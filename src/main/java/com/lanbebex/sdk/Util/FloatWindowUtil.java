/*
 * Shows and hides the floating window, keeping the manager from the last show so removeView can
 * hide it.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;

import com.torvato.sdk.app.floatwindow.FloatWindowManager;

/**
 * The floating button over the game.
 */
public class FloatWindowUtil {
    private static FloatWindowManager s_manager = null;

    public static void show(Activity activity) {
        s_manager = FloatWindowManager.getInstance(activity);
        s_manager.showIfEnabled();
    }

    public static void removeView() {
        // Before any show there is nothing to hide, so the call does nothing.
        if (s_manager != null) {
            s_manager.hide();
        }
    }
}
