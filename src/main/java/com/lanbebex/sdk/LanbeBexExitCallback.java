package com.lanbebex.sdk;

public interface LanbeBexExitCallback {
    /**
     * The channel's own exit dialog answered: true to exit.
     */
    void onSdkExit(Boolean exitFlag);

    /**
     * The channel has no exit dialog; the game shows its own.
     */
    void onNoSdkExitProvide();
}
