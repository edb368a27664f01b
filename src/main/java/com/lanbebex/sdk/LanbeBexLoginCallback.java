package com.lanbebex.sdk;

public interface LanbeBexLoginCallback {
    /**
     * code 0 is a passed login, data then holds the user and the session to check.
     */
    void run(int code, String msg, Data data);

    class Data {
        public String userId = "";
        public String sessionId = "";
        public boolean isRegister = false;
    }
}
