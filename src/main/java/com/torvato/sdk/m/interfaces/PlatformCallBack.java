package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

/**
 * The game's side of the platform: every result a channel reports through PlatformCore.
 */
public interface PlatformCallBack {
    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onSwitchSuccess(Bundle bundle);

    void onSwitchFail(String msg);

    void onLogoutSuccess();

    void onExitGameSuccess();

    void onExitGameFail();
}
