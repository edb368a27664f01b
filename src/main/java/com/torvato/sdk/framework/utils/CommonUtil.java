package com.torvato.sdk.framework.utils;

import android.content.Context;

public class CommonUtil {
    /**
     * Looks a resource up by name in the app's own package. Returns 0 for an unknown name.
     */
    public static int getResourcesID(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
