package com.torvato.sdk.app.floatwindow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 2: the menu opens to the left of a button on the right edge; 3: to the right of one on the left
 * edge; 4: the button collapses.
 */
class FloatHandler extends Handler {
    private final FloatWindowManager manager;

    FloatHandler(FloatWindowManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                manager.menuPopup.showBeside(manager.floatView, true);
                break;
            case 3:
                manager.menuPopup.showBeside(manager.floatView, false);
                break;
            case 4:
                manager.setViewsVisible(true);
                break;
        }
    }
}
