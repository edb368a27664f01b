/*
 * Loads the properties file from assets once into a shared instance and answers every lookup from
 * it. Values are trimmed, a missing key reads as an empty string and a non-number as 0. A failed
 * read leaves an empty config that is not read again.
 */
package com.torvato.sdk.confuse.config;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The platform config, read once from the assets file torvato_config.properties.
 */
public class SdkConfig {
    private static final String CONFIG_FILE = "torvato_config.properties";
    private static SdkConfig s_config;
    private final Properties props = new Properties();

    /**
     * synchronized, so two threads cannot both create and load the instance.
     */
    public static synchronized SdkConfig get(Context context) {
        if (s_config == null) {
            s_config = new SdkConfig();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                s_config.props.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                // s_config was assigned before the load, so after a failure every later get
                // returns this empty config.
                Log.e("SdkConfig", "config not read: " + e);
            }
        }
        return s_config;
    }

    /**
     * "" for a missing key.
     */
    public String getPropValue(String key) {
        return props.getProperty(key, "").trim();
    }

    public int getIntValue(String key) {
        try {
            // The value is trimmed first, so " 12 " gives 12, while "" or "12a" fall to the catch
            // and give 0.
            return Integer.parseInt(getPropValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getSdkId() {
        return getIntValue("sdkId");
    }

    /**
     * The float button's start position code, 0 to 5.
     */
    public static int getSdkFloatPosition(Context context) {
        return get(context).getIntValue("floatPosition");
    }
}
