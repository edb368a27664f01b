package com.lanbebex.sdk.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * The requests whose answer is still wanted.
 */
public class LTHttpHandler {
    private static final Set<LTUtil.HttpCallback> s_pending = new HashSet<LTUtil.HttpCallback>();

    static synchronized void connect(LTUtil.HttpCallback callback) {
        s_pending.add(callback);
    }

    /**
     * The request's answer is dropped. Answers whether it was still pending.
     */
    public static synchronized boolean disconnect(LTUtil.HttpCallback callback) {
        return s_pending.remove(callback);
    }
}
