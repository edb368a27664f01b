/*
 * Stand-in for the phone's advertising-id service (outside code): its entry, which must run
 * before the service answers.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static boolean s_entered = false;

    public static void InitEntry(Context context) {
        s_entered = true;
    }
}
