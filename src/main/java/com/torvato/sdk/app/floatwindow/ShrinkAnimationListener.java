/*
 * Listens to the shrink animation; when it ends, the manager's out button is set to INVISIBLE, and
 * start and repeat do nothing.
 */
package com.torvato.sdk.app.floatwindow;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the out button once it has shrunk.
 */
class ShrinkAnimationListener implements Animation.AnimationListener {
    private final FloatWindowManager manager;

    ShrinkAnimationListener(FloatWindowManager manager) {
        this.manager = manager;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE, so nothing shifts after
        // the shrink.
        manager.outButton.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
