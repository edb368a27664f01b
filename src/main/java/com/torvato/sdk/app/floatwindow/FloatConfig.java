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

    float getSavedX() {
        return preferences.getInt("x", 0);
    }

    float getSavedY() {
        return preferences.getInt("y", 0);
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
