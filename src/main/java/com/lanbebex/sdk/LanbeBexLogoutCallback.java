/*
 * One method with no arguments or result, so the caller learns only that it ran.
 */
package com.lanbebex.sdk;

public interface LanbeBexLogoutCallback {
    void run();
}
