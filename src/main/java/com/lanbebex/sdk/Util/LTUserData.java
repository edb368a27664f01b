package com.lanbebex.sdk.Util;

import com.lanbebex.sdk.LanbeBexUserInfo;

/**
 * The statics hold the current user; an instance is one saved account.
 */
public class LTUserData {
    public static String s_curUserId = "";
    public static String s_curUserName = "";
    public static String s_curPassword = "";
    public static String s_curUserNameLogin = "";
    public static boolean s_hasLogin = false;
    public static boolean s_isLogin = false;     // 自动登录
    public static boolean s_isRegister = false;  // 注册后登录
    public static LanbeBexUserInfo s_userInfo = null;

    public int id;
    public String userName;
    private final String password;

    LTUserData(int id, String userName, String password) {
        this.id = id;
        this.userName = userName;
        this.password = password;
    }

    public String GetSrcPassword() {
        return password;
    }

    /**
     * Keeps the last reported role for the pay request.
     */
    public static void updateUserInfo(LanbeBexUserInfo userInfo) {
        s_userInfo = userInfo;
    }
}
