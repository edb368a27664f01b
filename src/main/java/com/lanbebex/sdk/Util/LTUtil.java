/*
 * Holds the SDK's static state and the helpers its screens call. init keeps the activity and reads
 * the server address from the SDK config; after that, getUrl builds account-server URLs and
 * httpGet fetches them on a worker thread. The answer comes back on the main thread through
 * LTHttpHandler, which lets a caller drop an answer it no longer wants. Saved accounts live as one
 * JSON array in the lanbebex_users preferences, read and rewritten whole. The input checks toast
 * through fail and chain with || and &&, so only the first failing check in a chain shows.
 * TeaAgent reporting runs only while LanbeBexManager.toutiao_is_open is set.
 */
package com.lanbebex.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.fragment.UserCenterFragment;
import com.ss.android.common.applog.TeaAgent;
import com.torvato.sdk.confuse.config.SdkConfig;
import com.torvato.sdk.framework.http.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's shared state and helpers: the account server's requests, the saved accounts and the
 * input checks, which toast what is wrong and answer false.
 */
public class LTUtil
{
    public static int s_isfirstStart = 0;
    /**
     * Compared with LanbeBexManager.ACTIVITY_TYPE_LOGIN when LanbeBexActivity is created: equal
     * opens the login screen, and any other value opens the pay screen.
     */
    public static int s_acitvityType = 0;
    public static int realNameNumber = 0;       // 1 已实名
    public static int s_realNameNumberSign = 0;
    public static String user_id = "";
    public static int s_phonesign = 0;          // 1 已绑定手机
    public static String s_userPhone = "";
    public static int mId_auth = 0;             // 1 登录后要求实名
    /**
     * Set through updatePayInfo; each new order replaces the one before.
     */
    public static LanbeBexPayInfo s_payInfo = null;

    /**
     * Set by init. checkNetInfo and ResId.getResId read it, so both need init to have run first.
     */
    static Activity s_context = null;
    /**
     * Prefix of every URL getUrl builds; stays empty until init reads it from the config.
     */
    private static String s_server = "";
    private static LTUtil s_instance = new LTUtil();
    private static final Random s_random = new Random();

    /**
     * httpGet delivers answers here on the main thread, tagged with the requestType the caller
     * passed, so one callback can tell its requests apart.
     */
    public interface HttpCallback
    {
        /**
         * resultCode 0: the server answered resultStr; otherwise resultStr says what failed.
         */
        void httpCallback(int requestType, int resultCode, String resultStr);
    }

    public static LTUtil getInstance()
    {
        return s_instance;
    }

    /**
     * Keeps the activity for resources and toasts and reads the SDK config: the account server's
     * address and mId_auth.
     */
    public void init(Activity activity)
    {
        s_context = activity;
        SdkConfig config = SdkConfig.get(activity);
        s_server = config.getPropValue("server");
        mId_auth = config.getIntValue("mId_auth");
        // TeaAgent is set up only when the flag is on, and the reporting helpers at the end check
        // the same flag, so they do nothing while it is off.
        if (LanbeBexManager.toutiao_is_open) {
            TeaAgent.init(activity, LanbeBexManager.toutiao_appname, LanbeBexManager.toutiao_channel, LanbeBexManager.toutiao_aid);
        }
    }

    public static void runMainThread(Runnable runnable)
    {
        // Always posts, even from the main thread, so the runnable runs after the current call
        // returns rather than inside it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A GET on its own thread; the answer comes on the main thread unless
     * LTHttpHandler.disconnect dropped it first.
     */
    public static void httpGet(final int requestType, final String url, final HttpCallback callback)
    {
        // Registered before the thread starts, so a disconnect made at any point after this call
        // drops the answer.
        LTHttpHandler.connect(callback);
        new Thread(new Runnable() {
            public void run() {
                int code = 0;
                String result;
                try {
                    // Any exception, including a bad URL or no network, becomes resultCode -1 with
                    // the exception's text as resultStr.
                    result = HttpUtil.request(url, null);
                } catch (Exception e) {
                    code = -1;
                    result = e.toString();
                }
                final int resultCode = code;
                final String resultStr = result;
                runMainThread(new Runnable() {
                    public void run() {
                        // disconnect both removes the callback and says whether it was still
                        // pending. Each answer is therefore delivered at most once, and never
                        // after the caller dropped it.
                        if (LTHttpHandler.disconnect(callback)) {
                            callback.httpCallback(requestType, resultCode, resultStr);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The account server's address for path, with the app id and the given names and values.
     */
    public static String getUrl(String path, String... namesAndValues)
    {
        // Only values are URL-encoded, as UTF-8 with null treated as empty; names go in as given.
        // Example: getUrl("/user/login", "user_name", "a b", "password", "x") gives the server
        // address + "/user/login?app_id=" + the encoded app id + "&user_name=a+b&password=x".
        StringBuilder url = new StringBuilder(s_server).append(path).append("?app_id=").append(encode(LanbeBexManager.getAppId()));
        // Takes names and values in pairs; a trailing name without a value is left out, so ("a",
        // "1", "b") adds only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            url.append('&').append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
        }
        return url.toString();
    }

    private static String encode(String value)
    {
        try {
            // URLEncoder turns a space into + and other reserved characters into %XX; on any
            // exception the value is sent as empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The three URL helpers below only fix the path and the parameter names, then hand off to
     * getUrl.
     */
    public static String getLoginUrl(Context context, String userName, String password)
    {
        return getUrl("/user/login", "user_name", userName, "password", password);
    }

    public static String getRegisterUrl(Context context, String userName, String password, String code)
    {
        return getUrl("/user/register", "user_name", userName, "password", password, "code", code);
    }

    public static String getSendCodeUrl(Context context, String phone, String userName, String type)
    {
        return getUrl("/user/send_code", "phone", phone, "user_name", userName, "type", type);
    }

    /**
     * Each character is a digit from 0 to 9 drawn on its own, so leading zeros occur, and a length
     * of 0 or less gives "". For example, 4 may give "0372".
     */
    public static String randNumberStr(int length)
    {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < length; i++) {
            str.append(s_random.nextInt(10));
        }
        return str.toString();
    }

    public static void updatePayInfo(LanbeBexPayInfo payInfo)
    {
        s_payInfo = payInfo;
    }

    // 保存的帐号，最近登录的在前

    private static SharedPreferences users(Context context)
    {
        // All saved accounts sit under the single key users in this file, as a JSON array of
        // objects with name and password.
        return context.getSharedPreferences("lanbebex_users", Context.MODE_PRIVATE);
    }

    private static JSONArray readUsers(Context context)
    {
        try {
            // A missing key reads as "[]", and text that does not parse also gives an empty array,
            // so callers always get an array.
            return new JSONArray(users(context).getString("users", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public List<LTUserData> getUserDataList(Context context)
    {
        JSONArray array = readUsers(context);
        List<LTUserData> list = new ArrayList<LTUserData>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.optJSONObject(i);
            // Each LTUserData id is its index in the stored order, so ids change whenever the list
            // is rewritten.
            list.add(new LTUserData(i, user.optString("name"), user.optString("password")));
        }
        return list;
    }

    public LTUserData getUserData(Context context, String userName)
    {
        for (LTUserData user : getUserDataList(context)) {
            // Names compare exactly, case included; the first match wins, and no match gives null.
            if (user.userName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    public void saveUserData(Context context, String userName, String password)
    {
        // This overload always stores auto-login as false.
        saveUserData(context, userName, password, false);
    }

    /**
     * Puts the account first and stores whether the next start logs it in by itself.
     */
    public void saveUserData(Context context, String userName, String password, boolean autoLogin)
    {
        try {
            JSONArray array = new JSONArray();
            // The saved account is written first, and any older entry with the same name is
            // skipped below. Saving again therefore moves the account to the front with the new
            // password and never duplicates it.
            array.put(new JSONObject().put("name", userName).put("password", password));
            for (LTUserData user : getUserDataList(context)) {
                if (!user.userName.equals(userName)) {
                    array.put(new JSONObject().put("name", user.userName).put("password", user.GetSrcPassword()));
                }
            }
            // apply writes in the background, and the array is replaced whole each time.
            users(context).edit().putString("users", array.toString()).apply();
        } catch (Exception e) {
            Log.e("lanbebexSdk", "save user fail: " + e);
        }
        // Written after the try, so the auto-login flag is stored even when saving the account
        // failed. It goes to the lanbebex_sdk preferences under
        // UserCenterFragment.LoginIdentifacation.
        SharePrefrenceUtils.saveBooleanData(context, UserCenterFragment.LoginIdentifacation, autoLogin);
    }

    public void deleteUserData(Context context, String userName)
    {
        JSONArray array = readUsers(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // Keeps every entry whose name differs. A name that is not saved leaves the list
            // unchanged, though it is still written back.
            if (!userName.equals(array.optJSONObject(i).optString("name"))) {
                kept.put(array.optJSONObject(i));
            }
        }
        users(context).edit().putString("users", kept.toString()).apply();
    }

    // 输入检查

    private static boolean fail(Context context, String msg)
    {
        // Always answers false, so checks read as ok || fail(...) and toast only when ok is false.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean checkNetInfo()
    {
        // Uses s_context rather than a caller's context, so it needs init. No active network, or
        // one that is not connected, toasts and answers false.
        ConnectivityManager manager = (ConnectivityManager) s_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnected()) || fail(s_context, "网络连接失败，请检查网络");
    }

    public static boolean checkNameAndPassword(Context context, String userName, String password)
    {
        if (TextUtils.isEmpty(userName)) {
            return fail(context, "用户名不能为空");
        }
        // An empty name is reported before the password is looked at, so at most one toast shows.
        return !TextUtils.isEmpty(password) || fail(context, "密码不能为空");
    }

    public static boolean isMobile(Context context, String phone)
    {
        // matches needs the whole string to fit: 11 digits, a 1, then a digit from 3 to 9, then
        // nine more. 13812345678 passes; 12812345678 and any 10-digit number fail.
        return phone.matches("1[3-9]\\d{9}") || fail(context, "请输入正确的手机号");
    }

    public static boolean checkPhoneName(Context context, String phone)
    {
        // Empty is checked first, so it gets its own message instead of the format one.
        if (TextUtils.isEmpty(phone)) {
            return fail(context, "手机号不能为空");
        }
        return isMobile(context, phone);
    }

    public static boolean checkPhoneNameAndPassword(Context context, String phone, String password)
    {
        // The phone is checked first and && stops there, so a bad phone toasts once and the
        // password is not looked at.
        return checkPhoneName(context, phone) && (!TextUtils.isEmpty(password) || fail(context, "密码不能为空"));
    }

    public static boolean checkCode(Context context, String code)
    {
        return !TextUtils.isEmpty(code) || fail(context, "验证码不能为空");
    }

    // 头条上报

    public static void toutiaoSetUserUniqueId()
    {
        if (LanbeBexManager.toutiao_is_open) {
            // Sends whatever s_curUserId holds at the moment of the call.
            TeaAgent.setUserUniqueID(LTUserData.s_curUserId);
        }
    }

    public static void toutiaoClearUserUniqueId()
    {
        if (LanbeBexManager.toutiao_is_open) {
            TeaAgent.setUserUniqueID(null);
        }
    }

    public static void onRegisterSuccess(String method)
    {
        if (LanbeBexManager.toutiao_is_open) {
            // Reports a successful registration under the given method name.
            TeaAgent.onEventRegister(method, true);
        }
    }
}
