/*
 * Stand-in for the ad-attribution analytics agent (outside code): it logs what it is given.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

/**
 * Each method only logs its input at info level; nothing is stored or sent.
 */
public class TeaAgent {
    private static final String TAG = "TeaAgent";

    public static void init(Context context, String appName, String channel, String aid) {
        Log.i(TAG, "init appName=" + appName + " channel=" + channel + " aid=" + aid);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String userId) {
        Log.i(TAG, "setUserUniqueID " + userId);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(TAG, "onEventRegister " + method + " " + success);
    }
}
