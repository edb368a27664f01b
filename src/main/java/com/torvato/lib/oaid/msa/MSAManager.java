/*
 * Gets the device OAID through MdidSdkHelper and keeps the last non-empty value in the "ext_data"
 * SharedPreferences under "oaid". getOaid starts the SDK, then returns the static oaid if a
 * callback has already filled it, or the cached value otherwise. The same debugEnabled flag gates
 * the log output and is passed to InitSdk as its debug flag. initEntry wraps JLibrary.InitEntry
 * and swallows its exceptions.
 */
package com.torvato.lib.oaid.msa;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MSAManager {
    /**
     * Static and shared across calls, so a value set by an earlier callback is still returned even
     * when a later init fails.
     */
    private static String oaid = "";
    /**
     * Defaults to true until setDebug changes it, and is also passed to InitSdk.
     */
    private static boolean debugEnabled = true;

    public static boolean isDebug() {
        return debugEnabled;
    }

    private static String readCachedOaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ext_data", Context.MODE_PRIVATE);
        return preferences.getString("oaid", "");
    }

    /**
     * Only picks a log message for the known init codes; it does not affect control flow.
     */
    private static void logInitCode(int initCode) {
        String tip;
        if (initCode == 1008612) {
            tip = "不支持的设备 initCode = ";
        } else if (initCode == 1008613) {
            tip = "加载配置文件出错 initCode = ";
        } else if (initCode == 1008611) {
            tip = "不支持的设备厂商 initCode = ";
        } else if (initCode == 1008614) {
            tip = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程 initCode = ";
        } else if (initCode == 1008615) {
            tip = "反射调用出错 initCode = ";
        } else {
            tip = "unknown initCode = ";
        }
        logDebug(tip + initCode);
    }


    private static String fetchOaid(final Context context) {
        try {
            final long start = System.currentTimeMillis();
            IIdentifierListener listener = new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupported, IdSupplier supplier) {
                    // oaid is replaced only with a non-empty value, so an empty result keeps the
                    // previous one and nothing is written to the cache.
                    if (isSupported && supplier != null) {
                        if (!TextUtils.isEmpty(supplier.getOAID())) {
                            oaid = supplier.getOAID();
                            saveOaid(context, oaid);
                        }
                    }
                    logDebug("callback init resume = " + (System.currentTimeMillis() - start) + "  isSupport = " + isSupported + "  oaid = " + oaid);
                }
            };
            // With code 1008614 the result arrives later through the listener, possibly on a
            // worker thread, so oaid may still be unset when this method returns.
            int initCode = MdidSdkHelper.InitSdk(context, isDebug(), listener);
            logInitCode(initCode);
            // For any code other than 0 and 1008614, the listener is called with false and null so
            // its timing log still runs; oaid is left unchanged.
            if (initCode != 1008614 && initCode != 0) {
                listener.OnSupport(false, null);
            }
            logDebug("end init resume = " + (System.currentTimeMillis() - start) + "  oaid = " + oaid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Falls back to the value cached by the last successful callback, or "" if nothing has
        // been cached yet.
        if (TextUtils.isEmpty(oaid)) {
            oaid = readCachedOaid(context);
        }
        logDebug("oaid = " + oaid);
        System.out.println("oaid = " + oaid);
        return oaid;
    }

    /**
     * Empty values are rejected, so an existing cached OAID is never overwritten with an empty
     * string; apply() writes the value in the background.
     */
    private static boolean saveOaid(Context context, String new_oaid) {
        if (TextUtils.isEmpty(new_oaid)) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ext_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("oaid", new_oaid);
        editor.apply();
        return true;
    }

    private static void logDebug(String content) {
        if(isDebug()){
            Log.i("MSAManager",content);
        }
    }

    public static String getOaid(Context context) {
        return fetchOaid(context);
    }

    public static void initEntry(Context context) {
        try {
            JLibrary.InitEntry(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置是否开启日志
     */
    public static void setDebug(boolean enable) {
        debugEnabled = enable;
    }
}
