/*
 * Base class that a channel adapter extends. mInit stores the context and loads the shared
 * SdkConfig, while the game's PlatformCallBack is set on its own. The login, pay, role and
 * lifecycle hooks do nothing here. mLoginSuccess turns a backend login answer into a Bundle or a
 * failure message for an MLoginCallback, and the two handleLoginAndSwitch methods route a result
 * to the game's login or switch callback. postEventPlatformLoginSuccess needs mInit first, since
 * it sends with the stored context.
 */
package com.torvato.sdk.m.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.torvato.sdk.confuse.config.SdkConfig;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * What a game talks to. A channel adapter extends it and overrides the hooks; the base keeps the
 * platform config, the game's callback and the helpers shared by every channel.
 */
public abstract class PlatformCore {
    /**
     * Null until mInit runs; postEventPlatformLoginSuccess passes it to MReqPublic.
     */
    private Context context;
    private SdkConfig platformConfig;
    /**
     * The handleLoginAndSwitch methods call it without a null check, so it must be set before any
     * login or switch result arrives.
     */
    private PlatformCallBack platformCallBack;

    public void setPlatformCallBack(PlatformCallBack callBack) {
        platformCallBack = callBack;
    }

    public PlatformCallBack getPlatformCallBack() {
        return platformCallBack;
    }

    public SdkConfig getPlatformConfig() {
        return platformConfig;
    }

    public void mInit(Context context) {
        this.context = context;
        // SdkConfig.get returns one instance per process, so every adapter reads the same config.
        platformConfig = SdkConfig.get(context);
    }

    /**
     * The hooks from here to mOnConfigurationChanged are empty; a channel overrides the ones it
     * needs.
     */
    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserLogout(Context context) {
    }

    public void mExitGame(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> req) {
    }

    public void mRoleCreate(HashMap<String, String> req) {
    }

    public void mRoleEnterGame(HashMap<String, String> req) {
    }

    public void mRoleUpgrade(HashMap<String, String> req) {
    }

    public void mRoleUpdate(HashMap<String, String> req) {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnRestart() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    public void sendLog(String msg) {
        Log.i("TorvatoSdk", msg);
    }

    public String mapToJson(HashMap<String, String> map) {
        // A map of a to 1 gives {"a":"1"}; key order follows the HashMap's iteration, which is not
        // fixed.
        return new JSONObject(map).toString();
    }

    /**
     * Reads the backend's answer to MReqPublic.mLogin: ret 0 hands its data on as a Bundle of
     * strings, any other ret its msg; an unreadable answer fails too.
     */
    public void mLoginSuccess(String result, MLoginCallback callback) {
        try {
            JSONObject obj = new JSONObject(result);
            // getInt throws for a missing or non-numeric ret, and the catch below turns that into
            // a failure.
            if (obj.getInt("ret") != 0) {
                callback.onFail(obj.optString("msg"));
                return;
            }
            Bundle bundle = new Bundle();
            // A missing data field, or one that is not an object, still succeeds, with an empty
            // Bundle.
            JSONObject data = obj.optJSONObject("data");
            if (data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each value is stored as its string form, so {"uid":12} puts the string "12"
                    // under uid.
                    bundle.putString(key, data.optString(key));
                }
            }
            callback.onSuccess(bundle);
        } catch (Exception e) {
            // The catch also covers an exception thrown from callback.onSuccess, in which case the
            // callback gets onFail after onSuccess.
            callback.onFail("登录校验失败:" + result);
        }
    }

    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        // isSwitch picks the game's switch callback over its login callback.
        if (isSwitch) {
            platformCallBack.onSwitchSuccess(bundle);
        } else {
            platformCallBack.onLoginSuccess(bundle);
        }
    }

    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            platformCallBack.onSwitchFail(msg);
        } else {
            platformCallBack.onLoginFail(msg);
        }
    }

    /**
     * Tells the backend that the channel's login passed; the answer is only logged.
     */
    public void postEventPlatformLoginSuccess() {
        // The request runs on its own thread and its answer or error only reaches the log.
        MReqPublic.mEvent(context, "platform_login_success", new HttpCallBack() {
            public void onSuccess(String result) {
                sendLog("platform login event: " + result);
            }

            public void onFail(int code, String msg) {
                sendLog("platform login event failed: " + code + " " + msg);
            }
        });
    }
}
