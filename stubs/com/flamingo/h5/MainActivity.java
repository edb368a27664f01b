/*
 * Stand-in for the game's MainActivity (outside code): it does the game's part and no more. It
 * creates the channel's platform, hands it this activity as the game's callback, forwards its
 * lifecycle and offers one button per call a game makes; textView shows the last callback.
 */
package com.flamingo.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbebex.sdk.LanbeBexManager;
import com.torvato.channel.lanbebex.LanbeBexSdk;
import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, PlatformCallBack {
    static final String[] BUTTONS = {"userLogin", "userSwitch", "userLogout", "userPay", "creatRoleBtn",
            "submitDataBtn", "upgradeDataBtn", "updateDataBtn", "showExit"};

    private final LanbeBexSdk platform = new LanbeBexSdk();
    private TextView textView;
    private int roleLevel = 1;

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("torvato_demo_activity", "layout", getPackageName()));
        textView = findViewById(id("textView"));
        for (String name : BUTTONS) {
            findViewById(id(name)).setOnClickListener(this);
        }
        platform.setPlatformCallBack(this);
        platform.mInit(this);
    }

    private HashMap<String, String> role() {
        HashMap<String, String> role = new HashMap<>();
        role.put("server_id", "1");
        role.put("server_name", "一区");
        role.put("role_id", "10086");
        role.put("role_name", "火烈鸟");
        role.put("role_level", String.valueOf(roleLevel));
        return role;
    }

    @Override
    public void onClick(View v) {
        String name = getResources().getResourceEntryName(v.getId());
        switch (name) {
            case "userLogin":
                platform.mUserLogin(this);
                break;
            case "userSwitch":
                platform.mUserSwitch(this);
                break;
            case "userLogout":
                platform.mUserLogout(this);
                break;
            case "userPay":
                try {
                    JSONObject order = new JSONObject()
                            .put("money", 6).put("currency", 1).put("goodsName", "60钻石")
                            .put("goodsDes", "60颗钻石").put("orderId", "G" + System.currentTimeMillis())
                            .put("extraInfo", "h5").put("notifyUrl", "http://127.0.0.1/notify");
                    HashMap<String, String> req = new HashMap<>();
                    req.put("order_cch_data", order.toString());
                    platform.mUserPay(this, req);
                } catch (Exception e) {
                    show("pay: " + e);
                }
                break;
            case "creatRoleBtn":
                platform.mRoleCreate(role());
                break;
            case "submitDataBtn":
                platform.mRoleEnterGame(role());
                break;
            case "upgradeDataBtn":
                roleLevel++;
                platform.mRoleUpgrade(role());
                break;
            case "updateDataBtn":
                platform.mRoleUpdate(role());
                break;
            case "showExit":
                platform.mExitGame(this);
                break;
        }
    }

    private void show(String text) {
        textView.setText(text);
    }

    public void onLoginSuccess(Bundle bundle) {
        show("onLoginSuccess " + bundle);
    }

    public void onLoginFail(String msg) {
        show("onLoginFail " + msg);
    }

    public void onSwitchSuccess(Bundle bundle) {
        show("onSwitchSuccess " + bundle);
    }

    public void onSwitchFail(String msg) {
        show("onSwitchFail " + msg);
    }

    public void onLogoutSuccess() {
        show("onLogoutSuccess");
    }

    public void onExitGameSuccess() {
        show("onExitGameSuccess");
        finish();
    }

    public void onExitGameFail() {
        show("onExitGameFail");
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.mOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.mOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.mOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        platform.mOnStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.mOnRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        platform.mOnDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.mOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.mOnNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.mOnConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LanbeBexManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
