/*
 * Login outcomes: a data Bundle, an account switch, or a failure message.
 */
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

public interface MLoginCallback {
    void onSuccess(Bundle bundle);

    void onSwitch();

    void onFail(String msg);
}
