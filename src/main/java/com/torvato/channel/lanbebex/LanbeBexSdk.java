/*
 * Bridges the PlatformCore account, lifecycle, role and payment hooks to LanbeBexManager, and
 * reports outcomes through getPlatformCallBack(). On login, the SDK's login UI returns a userId
 * and sessionId. These are verified through MReqPublic.mLogin, and mLoginSuccess then turns the
 * server reply into a Bundle or a failure. The role hooks tag the caller's map with a dataType and
 * send it to SdkSubmitExtendData, which picks the report mode. The activity field is assigned only
 * in mInit, so every LanbeBexManager call made before mInit runs receives null.
 */
package com.torvato.channel.lanbebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.framework.interfaces.ResultCallback;
import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.utils.MViewUtil;
import com.lanbebex.sdk.LanbeBexDataMode;
import com.lanbebex.sdk.LanbeBexExitCallback;
import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexLogoutCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.LanbeBexPayInfo;
import com.lanbebex.sdk.LanbeBexUserInfo;
import com.lanbebex.sdk.Util.FloatWindowUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Channel adapter that maps the PlatformCore hooks onto LanbeBexManager calls and reports results
 * through getPlatformCallBack(). Login and switch share one flow, and isPlatformSwitch decides
 * which kind of result the shared handlers report.
 */
public class LanbeBexSdk extends PlatformCore {
    /**
     * Cast from the context given to mInit, so mInit throws ClassCastException if that context is
     * not an Activity.
     */
    private Activity activity;

    //false普通登录，true登陆切换
    private boolean isPlatformSwitch = false;

    /**
     * Prefix added to this class's sendLog messages.
     */
    private String PlatformName = "LongTentSdk-";

    /**
     * Set to true only after server verification succeeds, and set back to false in the SDK logout
     * callback. mOnResume reads it to decide whether to re-show the float window.
     */
    private boolean isLogin = false;

    @Override
    public void mInit(Context context) {
        super.mInit(context);
        sendLog(PlatformName+"mInit");
        activity = (Activity) context;
        SdkInit();
    }

    /**
     * Reads appId, appKey and appTag from the platform config, and turns on debug mode only when
     * the sdk id is 1. The logout callback is registered once here, and mUserLogout relies on it
     * to clear isLogin and report the logout.
     */
    private void SdkInit() {
        String appId = getPlatformConfig().getPropValue("appId");
        String appKey  = getPlatformConfig().getPropValue("appKey");
        String appTag  = getPlatformConfig().getPropValue("appTag");
        boolean isDebug = getPlatformConfig().getSdkId() == 1?true : false;
        sendLog(PlatformName + " appId = " + appId +" appTag = " + appTag + " isDebug = " + isDebug);
        //必接初始化相关
        LanbeBexManager.init(activity , appId , appKey , appTag ,isDebug);
        LanbeBexManager.setLogoutCallback(new LanbeBexLogoutCallback() {
            @Override
            public void run() {
                isLogin = false;
                sendLog(PlatformName +"logout!");
                getPlatformCallBack().onLogoutSuccess();
            }
        });
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(PlatformName + "mUserLogin");
        // The flag outlives earlier calls, so it is reset here; otherwise a plain login after a
        // switch would be reported as a switch.
        isPlatformSwitch = false;
        clickOnLogin();
    }

    //弹出SDK登陆界面
    private void clickOnLogin() {
        // Code 0 means the SDK login succeeded and leads to server verification. Any other code
        // sends the SDK's message to the fail handler, reported as a login or a switch failure
        // depending on isPlatformSwitch.
        LanbeBexManager.login(activity, new LanbeBexLoginCallback() {
            @Override
            public void run(int code, String msg, LanbeBexLoginCallback.Data data) {
                /*
                msg：提示消息
                data：登录用户数据，包括用户ID和session
                 */
                if (code == 0) {
                    //登陆信息上传
                    postEventPlatformLoginSuccess();
                    // 登录成功，去校验(根据session 校验)
                    doInLogin(data.userId, data.sessionId);
                } else{
                   handleLoginAndSwitchCallbackFail(isPlatformSwitch ,msg);
                }
            }
        });
    }

    /**
     * Sends user_id and session_id to MReqPublic.mLogin. On HTTP success, mLoginSuccess parses the
     * reply and calls one of the MLoginCallback methods. An HTTP failure and a parse failure both
     * reach the same fail handler.
     */
    private void doInLogin(String userId, String sessionId) {
        HashMap<String, String> req = new HashMap<>();
        req.put("user_id", userId);
        req.put("session_id", sessionId);
        MReqPublic.mLogin(activity, mapToJson(req), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {

                mLoginSuccess(result, new MLoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Marks the account as logged in so mOnResume re-adds the float window
                        // after mOnPause removes it.
                        isLogin = true;
                        FloatWindowUtil.show(activity); //显示悬浮窗
                        handleLoginAndSwitchCallbackBundle(isPlatformSwitch ,bundle);
                    }

                    @Override
                    public void onSwitch() {

                    }

                    @Override
                    public void onFail(String msg) {
                        handleLoginAndSwitchCallbackFail(isPlatformSwitch ,msg);
                    }
                });
            }

            @Override
            public void onFail(int i, String msg) {
                // The HTTP error code is dropped; only the message is forwarded.
                handleLoginAndSwitchCallbackFail(isPlatformSwitch ,msg);
            }


        } ,false);
    }

    @Override
    public void mUserSwitch(Context context ) {
        super.mUserSwitch(context);
        sendLog(PlatformName+"mUserSwitch");
        // A switch reuses the same SDK login UI, and this flag makes the shared handlers report
        // switch results instead of login results.
        isPlatformSwitch = true;
        clickOnLogin();
    }

    @Override
    public void mUserLogout(Context context ) {
        super.mUserLogout(context);
        sendLog(PlatformName+"mUserLogout");
        // No result is reported here; the platform hears about the logout through the
        // LanbeBexLogoutCallback registered in SdkInit.
        LanbeBexManager.logout(activity);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(PlatformName+"mExitGame");
        //退出直接调用此方法就好，内部会判断是否有渠道退出框
        LanbeBexManager.exit(activity, new LanbeBexExitCallback() {
            // Called when the channel shows its own exit dialog: a true flag reports exit success,
            // and false reports exit failure.
            @Override
            public void onSdkExit(Boolean exitFlag) {
                if (exitFlag) {
                    sendLog("有渠道退出，退出成功");
                    getPlatformCallBack().onExitGameSuccess();
                } else {
                    sendLog("有渠道退出，退出取消");
                    getPlatformCallBack().onExitGameFail();
                }
            }

            @Override
            public void onNoSdkExitProvide() {
                sendLog("无渠道退出框，使用游戏退出框");
                MViewUtil.showAndoridExit(activity, new ResultCallback(){

                    @Override
                    public void onSuccess() {
                        getPlatformCallBack().onExitGameSuccess();
                    }

                    @Override
                    public void onFail(String msg) {
                        getPlatformCallBack().onExitGameFail();
                    }
                });
            }
        });
    }
    @Override
    public void mRoleCreate(HashMap<String, String> req) {
        super.mRoleCreate(req);
        sendLog(PlatformName + "mRoleCreate");
        // The dataType entry is written into the caller's own map, which keeps it afterwards;
        // SdkSubmitExtendData uses it to choose the report mode.
        req.put("dataType" ,"mRoleCreate");
        SdkSubmitExtendData(req);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> req) {
        super.mRoleEnterGame(req);
        sendLog(PlatformName+"mRoleEnterGame");
        req.put("dataType" ,"mRoleEnterGame");
        SdkSubmitExtendData(req);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> req) {
        super.mRoleUpgrade(req);
        sendLog(PlatformName+"mRoleUpgrade");
        req.put("dataType" ,"mRoleUpgrade");
        SdkSubmitExtendData(req);
    }

    @Override
    public void mRoleUpdate(HashMap<String, String> req) {
        super.mRoleUpdate(req);
        sendLog(PlatformName+"mRoleUpdate");
        req.put("dataType" ,"mRoleUpdate");
        // The mRoleUpdate branch in SdkSubmitExtendData reports nothing, so this hook only builds
        // the user info and logs it.
        SdkSubmitExtendData(req);
    }

    /**
     * Builds a LanbeBexUserInfo from the role map and reports it under the mode chosen by
     * dataType. Missing or empty values become "", except vip level, balance and create time,
     * which default to "0". A null map is ignored, and any exception is logged instead of thrown.
     */
    private void SdkSubmitExtendData(HashMap<String, String> dataMap) {
        if (dataMap == null) {
            return ;
        }
        try {
            sendLog(PlatformName +" 提交角色："+dataMap.toString());
            String dataType = getMapValue(dataMap, "dataType") ;
            String serverId = getMapValue(dataMap,"server_id");
            String serverName = getMapValue(dataMap, "server_name");
            String roleId     = getMapValue(dataMap, "role_id"); // 游戏角色id
            String roleName   = getMapValue(dataMap, "role_name"); // 游戏角色名字
            String roleLevel  = getMapValue(dataMap, "role_level"); // 游戏角色等级
            String partyName  = getMapValue(dataMap, "role_partyname");
            String vipLevel   = getMapValue(dataMap, "role_vip" , "0");
            String balance    = getMapValue(dataMap, "role_balance" , "0");
            String roleCreateTime = getMapValue(dataMap,"role_createtime","0");
            // Defaults to the current time in whole seconds, because integer division drops the
            // remainder; for example, 5500 ms gives "5".
            String roleLevelUpdateTime = getMapValue(dataMap,"role_updatetime",""+System.currentTimeMillis()/1000L);

            LanbeBexUserInfo userInfo = new LanbeBexUserInfo.Builder()
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setRoleLevel(roleLevel)
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .setPartyName(partyName)
                    .setVipLevel(vipLevel)
                    .setBalance(balance)
                    .setRoleCreateTime(roleCreateTime)
                    .setRoleLevelUpdateTime(roleLevelUpdateTime)
                    .build();
            // A map without dataType gets "" from getMapValue, matches no branch, and reports
            // nothing.
            if ("mRoleCreate".equals(dataType)) {
                //游戏内创建角色时提交
                LanbeBexManager.setUserInfo(LanbeBexDataMode.CREATE_ROLE , userInfo);
            }else if ("mRoleEnterGame".equals(dataType)) {
                //上报渠道游戏内角色登录(游戏内角色创建后调用）
                LanbeBexManager.setUserInfo(LanbeBexDataMode.ENTER_SERVER , userInfo);
            } else if ("mRoleUpgrade".equals(dataType)) {
                //游戏内角色升级时提交
                LanbeBexManager.setUserInfo(LanbeBexDataMode.LEVEL_UPDATE , userInfo);
            } else if ("mRoleUpdate".equals(dataType)) {
                //角色信息更新不上报
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendLog(PlatformName+"提交角色失败");
        }
    }

    private String getMapValue(Map<String, String> map, String key) {
        return getMapValue(map, key, "");
    }

    /**
     * Returns defValue when the map is null, the key is absent, or the value is null or empty; for
     * example, role_vip set to "" gives "0" when the default is "0".
     */
    private String getMapValue(Map<String, String> map, String key, String defValue) {
        return (map != null && map.containsKey(key) && !TextUtils.isEmpty(map.get(key))) ? map.get(key) : defValue;
    }
    //监听游戏生命周期
    @Override
    public void mOnStart() {
        super.mOnStart();
    }

    @Override
    public void mOnResume(){
        super.mOnResume();
        // The window is removed on every pause and destroy, so it has to be added again on each
        // resume, but only while logged in.
        if (isLogin){
            FloatWindowUtil.show(activity);
        }
        LanbeBexManager.onResume(activity);
    }

    @Override
    public void mOnPause() {
        super.mOnPause();  //必接
        // Paired with the re-show in mOnResume when isLogin is true.
        FloatWindowUtil.removeView();

        LanbeBexManager.onPause(activity);
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        LanbeBexManager.onStop(activity);
    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        LanbeBexManager.onRestart(activity);
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        FloatWindowUtil.removeView();
        LanbeBexManager.onDestroy(activity);
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        LanbeBexManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        LanbeBexManager.onNewIntent(intent);
    }

    @Override
    public void mOnConfigurationChanged(Configuration newConfig) {
        super.mOnConfigurationChanged(newConfig);
    }

    //充值接口
    @Override
    public void mUserPay(Context context, HashMap<String, String> req) {
        super.mUserPay(context, req);
        sendLog(PlatformName+"mUserPay");
        detailUserPay(req);
    }

    /**
     * All payment fields come from the JSON string stored under order_cch_data. Currency is read
     * as a string and parsed, so "1" becomes 1, but a missing or non-numeric currency throws
     * NumberFormatException. Malformed JSON throws as well; in either case the exception is caught
     * below and pay is never called.
     */
    private void detailUserPay(HashMap<String, String> payMap) {
        try {
            String payData = payMap.get("order_cch_data");
            JSONObject jsonObject = new JSONObject(payData);
            LanbeBexPayInfo payInfo = new LanbeBexPayInfo.Builder()
                    .setMoney(jsonObject.optDouble("money"))
                    .setCurrency(Integer.parseInt(jsonObject.optString("currency")))
                    .setGoodsName(jsonObject.optString("goodsName"))
                    .setGoodsDes(jsonObject.optString("goodsDes"))
                    .setOrderId(jsonObject.optString("orderId"))
                    .setExtraInfo(jsonObject.optString("extraInfo"))
                    .setNotifyUrl(jsonObject.optString("notifyUrl"))
                    .build();
           // No result callback is passed, so this method reports no payment outcome to the
           // platform.
           LanbeBexManager.pay(activity, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
