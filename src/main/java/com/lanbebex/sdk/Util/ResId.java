package com.lanbebex.sdk.Util;

public class ResId {
    /**
     * A resource's id by its type and name in the app's package; 0 when there is none. Needs
     * LTUtil.init to have run.
     */
    public static int getResId(String type, String name) {
        return LTUtil.s_context.getResources().getIdentifier(name, type, LTUtil.s_context.getPackageName());
    }
}
