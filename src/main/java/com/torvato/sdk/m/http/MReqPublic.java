/*
 * Sends JSON requests to the platform backend. mLogin adds the device OAID to the caller's JSON
 * and mEvent wraps an event name. post adds the config's appId, appends the path to the configured
 * server address and sends the body from a new thread. The answer or error text is logged and
 * passed to the HttpCallBack on the main thread, while an error raised while building a request
 * reaches the callback at once on the caller's thread.
 */
package com.torvato.sdk.m.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvato.lib.oaid.msa.MSAManager;
import com.torvato.sdk.confuse.config.SdkConfig;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.http.HttpUtil;

import org.json.JSONObject;

/**
 * Requests to the platform backend, whose address is the config's "server". Each request runs on
 * its own thread and answers on the main thread.
 */
public class MReqPublic {
    /**
     * Lets MSAManager.initEntry run only on the first mLogin; the flag is set before the call, so
     * an initEntry that throws is not retried.
     */
    private static boolean s_entryDone = false;

    /**
     * Sends the channel's user_id and session_id, with the app id and the device's OAID, to the
     * backend's session check.
     */
    public static void mLogin(Context context, String json, HttpCallBack callBack, boolean isShowLoading) {
        try {
            if (!s_entryDone) {
                s_entryDone = true;
                MSAManager.initEntry(context);
            }
            // The caller's JSON must parse as an object; a parse error goes to callBack.onFail
            // with code -1.
            JSONObject body = new JSONObject(json);
            body.put("oaid", MSAManager.getOaid(context));
            post(context, "/platform/login", body, callBack);
        } catch (Exception e) {
            callBack.onFail(-1, e.toString());
        }
    }

    /**
     * Reports a platform event, such as the channel login.
     */
    public static void mEvent(Context context, String event, HttpCallBack callBack) {
        try {
            JSONObject body = new JSONObject();
            body.put("event", event);
            post(context, "/platform/event", body, callBack);
        } catch (Exception e) {
            callBack.onFail(-1, e.toString());
        }
    }

    private static void post(Context context, String path, final JSONObject body, final HttpCallBack callBack) throws Exception {
        SdkConfig config = SdkConfig.get(context);
        // put replaces any app_id the caller already had in the body.
        body.put("app_id", config.getPropValue("appId"));
        // The path is appended unchanged, so a server value that ends in a slash gives
        // "//platform/login" in the URL.
        final String url = config.getPropValue("server") + path;
        // Bound to the main looper whatever thread calls post, so answers always arrive on the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                String result;
                boolean ok = false;
                try {
                    result = HttpUtil.request(url, body.toString());
                    ok = true;
                } catch (Exception e) {
                    result = e.toString();
                }
                Log.i("MReqPublic", url + " -> " + result);
                final boolean answered = ok;
                final String resultStr = result;
                main.post(new Runnable() {
                    public void run() {
                        if (answered) {
                            callBack.onSuccess(resultStr);
                        } else {
                            callBack.onFail(-1, resultStr);
                        }
                    }
                });
            }
        }).start();
    }
}
