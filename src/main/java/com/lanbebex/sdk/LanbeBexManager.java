/*
 * Static entry point for the game SDK, with all state kept in static fields. init stores the app
 * id, key, tag, debug flags and the activity. On API 23+ without READ_PHONE_STATE it requests the
 * permission and returns before marking the SDK initialized, and onRequestPermissionsResult later
 * calls init again with the stored values. Once initialized, login and pay record the screen type
 * in LTUtil and launch LanbeBexActivity, and login results come back through httpCallback and
 * loginCallback to the registered callback. logout clears the current user in LTUserData and
 * notifies the logout callback. Lifecycle hooks forward resume and pause to TeaAgent only when
 * toutiao_is_open is set.
 */
package com.lanbebex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.heepay.plugin.exception.CrashHandler;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanbebex.sdk.Util.FloatWindowUtil;
import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.ysdk.WxSharing;
import com.ss.android.common.applog.TeaAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class LanbeBexManager
{
    public static String PLATFORM_GAME_PAYMONEY = "";//游戏平台货币代号
    public static int ACTIVITY_TYPE_LOGIN = 0;//登录页标示
    public static int ACTIVITY_TYPE_PAY = 1;//支付页标示

    public static int BIllBOOK_TYPE_RECODE = 1;//消费记录页标示
    public static int BILLBOOK_TYPE_RECHARGE = 2;//充值页标示
    public static int PAY_SUCCESS_STATUS = 0;//支付成功回调数值
    public static int PAY_FAIL_STATUS = -1 ;//支付失败回调数值
    public static int CHECK_PAY_METHOD = 0;

    public static String ALI_GAME_PAYMONEY = "";
    public static String WX_GAME_PAYMONEY = "";

    public static String SDK_VERSION = "1.0.0";
    /**
     * Set true only at the end of init, after the permission check passes. It makes later init
     * calls no-ops, and login and pay refuse to run while it is false.
     */
    protected static boolean s_isInit = false;
    protected static boolean s_isDebug = false;
    protected static boolean s_isSdkDebug = false;
    /**
     * Created eagerly; every member is static, so the instance carries no state of its own.
     */
    protected static LanbeBexManager s_instance = new LanbeBexManager();
    protected static String s_appId = "";
    protected static String s_appKey = "";
    protected static String s_appTag = "";

    public static String wx_sharing_appid = "";
    public static String wx_sharing_img = "";
    public static String wx_sharing_title = "";
    public static String wx_sharing_title_img = "";
    public static String wx_sharing_web_url = "";

    public static Boolean toutiao_is_open = false; //是否开启头条上报
    public static String toutiao_appname = "";
    public static String toutiao_channel = "";
    public static String toutiao_aid = "";

    protected static LanbeBexLoginCallback s_loginCallback = null;
    protected static LanbeBexLogoutCallback s_logoutCallback = null;
    protected static LanbeBexExitCallback s_exitCallback = null;
    /**
     * Assigned before the permission check so a retried init can reuse it. pay, setUserInfo and
     * the WeChat sharing methods use this activity rather than one passed to them.
     */
    public static Activity m_activity = null;
    /**
     * Holds at most one pending request callback. httpRequest disconnects the previous one before
     * sending, and the callback clears this field when its answer arrives.
     */
    protected static LTUtil.HttpCallback m_httpCallback = null;

    public static IpaynowPlugin ipaynowPlugin;

    //单例模式。
    public static LanbeBexManager getInstance()
    {
        return s_instance;
    }

    public static boolean isDebug()
    {
        return s_isDebug;
    }

    public static boolean isSdkDebug()
    {
        return s_isSdkDebug;
    }

    public static String getAppId()
    {
        return s_appId;
    }

    public static String getAppKey()
    {
        return s_appKey;
    }

    public static String getAppTag()
    {
        // An unset tag falls back to the app id, so getAppTag never returns an empty tag while an
        // app id is set.
        if ("".equals(s_appTag)) {
            return s_appId;
        }
        return s_appTag;
    }

    public static String getVersion()
    {
        return SDK_VERSION;
    }

    public static void init(Activity activity, String appId, String appKey, String appTag, boolean isDebug)
    {
        // A second successful init is ignored even with different arguments. An init that stopped
        // at the permission request leaves this false, so the retry goes through.
        if (s_isInit) {
            return;
        }
        s_appId = appId;
        s_appKey = appKey;
        s_appTag = appTag;
        s_isDebug = isDebug;
        s_isSdkDebug = isDebug;
        m_activity = activity;

        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            Log.i("AudioRecorder", "check permission = " + permission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is the value onRequestPermissionsResult matches. The return skips
                // marking the SDK initialized, so login and pay fail until the permission is
                // granted.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                return;
            }
        }

        //get have first start file;
        new Thread(new Runnable() {
            public void run() {
                try {
                    File file = new File(m_activity.getFilesDir().getPath() + "/firstStart.txt");
                    if (!file.exists()) {
                        LTUtil.s_isfirstStart = 1;

                        FileOutputStream out = m_activity.openFileOutput("firstStart.txt", Context.MODE_PRIVATE);
                        out.write("true".getBytes());
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // runOnUiThread runs this at once if init is already on the UI thread and otherwise queues
        // it, so s_isInit can become true before LTUtil has been initialized.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                LTUtil.getInstance().init(m_activity);
            }
        });


        s_isInit = true;
        if (s_isDebug) {
            Log.i("lanbebexSdk", "init sdk succ!");
        }
    }

    public static void login(Activity activity, final LanbeBexLoginCallback loginCallback) {
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            Log.e("lanbebexSdk", "login fail: not init sdk!");
            return;
        }

        // Replaced on each login and invoked later by loginCallback when the HTTP result arrives.
        s_loginCallback = loginCallback;

        doDitchLogin(activity);
    }

    public static void logout(Activity activity)
    {
        // Acts only while a user id is set, so a second logout neither saves data nor notifies
        // again. Credentials are saved before the id is cleared.
        if (!LTUserData.s_curUserId.equals("")) {
            LTUtil.getInstance().saveUserData(activity, LTUserData.s_curUserName, LTUserData.s_curPassword);
            LTUserData.s_curUserId = "";
            LTUserData.s_hasLogin = false;

            LTUtil.toutiaoClearUserUniqueId();

            logoutCallback();
        }
    }

    public static void setLogoutCallback(LanbeBexLogoutCallback logoutCallback)
    {
        s_logoutCallback = logoutCallback;
    }

    public static void exit(Activity activity, LanbeBexExitCallback exitCallback) {
        // A null callback is ignored and nothing happens. Otherwise doDitchExit reports
        // onNoSdkExitProvide to it.
        if (exitCallback != null) {
            s_exitCallback = exitCallback;
            doDitchExit(activity);
        }
    }

    public static void pay(final Activity activity, final LanbeBexPayInfo payInfo) {
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            Log.e("lanbebexSdk", "pay fail: not init sdk!");
            return;
        }

        if (LTUserData.s_curUserId.equals("")) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;

        }

        // Checks run in order: init, logged-in user, amount, goods name, order id. An amount of
        // 0.005 is rejected with a toast, while an empty name or order id fails with only a log
        // line.
        if (payInfo.getMoney() < 0.01) {
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            Log.e("lanbebexSdk", "pay fail: money must be more than 0!");
            return;
        }

        if (payInfo.getGoodsName().equals("")) {
            Log.e("lanbebexSdk", "pay fail: goodsName empty!");
            return;
        }

        if (payInfo.getOrderId().equals("")) {
            Log.e("lanbebexSdk", "pay fail: userOrderId empty!");
            return;
        }

        // The pay info is handed to LTUtil before LanbeBexActivity starts, and the activity reads
        // the screen type from s_acitvityType.
        LTUtil.s_acitvityType = ACTIVITY_TYPE_PAY;
        LTUtil.updatePayInfo(payInfo);
        doDitchPay(m_activity, "");
    }

    private static void httpCallback(int requestType, int rsultCode, String resultStr)
    {


        // Only request type 1 is handled. A zero code parses resultStr, reads its "data" field as
        // a nested JSON string, stores user_id as the current user and reports 0 with userId and
        // sessionId; any other code reports -1. A parse error is printed and no callback fires.
        LanbeBexLoginCallback.Data callbackData = new LanbeBexLoginCallback.Data();
        if (requestType == 1) {
            try
            {
                if (rsultCode == 0)
                {
                    JSONObject obj = new JSONObject(resultStr);
                    JSONObject data = new JSONObject(obj.getString("data"));
                    LTUserData.s_curUserId = data.getString("user_id");
                    callbackData.userId = LTUserData.s_curUserId;
                    callbackData.sessionId = data.getString("session_id");
                    loginCallback(0, "succeed", callbackData);
                }
                else
                {
                    loginCallback(-1, "fail", callbackData);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so result code and data can be reported from outside; without a registered callback
     * it does nothing.
     */
    public static void loginCallback(int code, String resultStr, LanbeBexLoginCallback.Data data)
    {
        if (s_loginCallback != null)
        {
            s_loginCallback.run(code, resultStr, data);
        }
    }

    public static void logoutCallback()
    {
        if (s_logoutCallback != null) {
            s_logoutCallback.run();
        }
    }

    public static void setUserInfo(final LanbeBexDataMode mode, LanbeBexUserInfo userInfo)
    {
        userInfo.getRoleId();
        LTUserData.updateUserInfo(userInfo);

        doDitchUserInfo(m_activity, mode);
    }

    /**
     * Only request code 0 from init is handled, and only the first grant result is checked.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init(m_activity, s_appId, s_appKey, s_appTag, s_isDebug);
            } else {
                Toast.makeText(m_activity,"拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void wxSharingInit(){

        // Registers with WxSharing once; wx_sharing_appid must already be set because the
        // registration reads it.
        if(WxSharing.isRegister != true){
            WxSharing.init(m_activity,wx_sharing_appid);
        }
    }

    /**
     * scene is passed through unchanged; the image comes from wx_sharing_img.
     */
    public static void wxSharingImg(final int scene){
        wxSharingInit();
        WxSharing.wxSharingImg(m_activity,scene,wx_sharing_img);

    }

    public static void wxSharingUrl( final int scene){
        wxSharingInit();
        WxSharing.wxSharingUrl(m_activity,scene,wx_sharing_title_img,wx_sharing_title,wx_sharing_web_url);

    }

    /*
     * 网络访问接口
     * */
    private static void httpRequest(int requestType, String strUrl)
    {
        if (m_httpCallback != null) {
            LTHttpHandler.disconnect(m_httpCallback);
        }

        // The wrapper clears m_httpCallback before forwarding, so a finished request is not
        // disconnected by the next httpRequest.
        m_httpCallback = new LTUtil.HttpCallback()
        {
            @Override
            public void httpCallback(int requestType, int rsultCode, String resultStr) {
                m_httpCallback = null;
                Log.i("LanbebexSdk", "httpCallback:" + resultStr);
                LanbeBexManager.httpCallback(requestType, rsultCode, resultStr);
            }
        };
        LTUtil.httpGet(requestType, strUrl, m_httpCallback);
    }

    public static void showFloatView(Activity activity) {
        FloatWindowUtil.show(activity);
    }

    public static void hideFloatView() {
        FloatWindowUtil.removeView();
    }

    /**
     * Sets up the ipaynow payment plugin with its environment check turned off and installs the
     * heepay crash handler for the given context.
     */
    protected static void doDitchInit(Context context) {
        //接口初始化方法。
        ipaynowPlugin = IpaynowPlugin.getInstance().init(context);
        //关闭IPN环境检查
        ipaynowPlugin.unCkeckEnvironment();
        CrashHandler.getInstance().init(context);
    }

    private static void doDitchLogin(Activity activity) {
        LTUtil.s_acitvityType = ACTIVITY_TYPE_LOGIN;

        // Login and pay both open LanbeBexActivity, which tells them apart through
        // LTUtil.s_acitvityType.
        activity.startActivity(new Intent(activity.getBaseContext(), LanbeBexActivity.class));
    }

    private static void doDitchPay(Activity activity, String resultMsg)
    {
        LTUtil.s_acitvityType = ACTIVITY_TYPE_PAY;
        activity.startActivity(new Intent(activity.getBaseContext(), LanbeBexActivity.class));
    }

    private static void doDitchUserInfo(Activity activity, LanbeBexDataMode mode) {
    }

    private static void doDitchExit(Activity activity) {
        s_exitCallback.onNoSdkExitProvide();
    }

    private static void doDitchLogout(Activity activity) {
    }

    public static void onResume(Activity activity)
    {
        // Forwarded to TeaAgent only when toutiao_is_open is true; onPause follows the same rule.
        if (toutiao_is_open)
        {
            Log.i("LanbebexSdk", "toutiao onResume()");
            TeaAgent.onResume(activity);
        }

    }

    public static void onStop(final Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
        if (toutiao_is_open)
        {
            Log.i("LanbebexSdk", "toutiao onPause()");
            TeaAgent.onPause(activity);
        }
    }

    public static void onDestroy(final Activity activity)
    {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public static void onRestart(Activity activity)
    {
    }

    public static void onNewIntent(Intent intent)
    {
    }

}
