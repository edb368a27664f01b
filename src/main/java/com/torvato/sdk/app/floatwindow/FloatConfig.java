package com.torvato.sdk.app.floatwindow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.torvato.sdk.confuse.config.SdkConfig;

/**
 * The float button's switch, from the platform config, and its last position, kept in the
 * preferences.
 */
class FloatConfig {
    private final Activity activity;
    private final SharedPreferences preferences;

    FloatConfig(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("torvato_float", Activity.MODE_PRIVATE);
    }

    /**
     * NaN while nothing is saved: 0 is a saved place too, the left or top edge.
     */
    float getSavedX() {
        return preferences.contains("x") ? preferences.getInt("x", 0) : Float.NaN;
    }

    float getSavedY() {
        return preferences.contains("y") ? preferences.getInt("y", 0) : Float.NaN;
    }

    void saveX(int x) {
        preferences.edit().putInt("x", x).apply();
    }

    void saveY(int y) {
        preferences.edit().putInt("y", y).apply();
    }

    boolean isFloatEnabled() {
        return "true".equals(SdkConfig.get(activity).getPropValue("floatEnabled"));
    }

    void onFloatButtonClick() {
        Log.i("FloatWindow", "float button clicked");
    }
}
