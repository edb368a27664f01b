/*
 * Tests role reports and payment from MainActivity's buttons after a login. The checks cover
 * LTUserData's static role info, the pay screen's fields and IpaynowPlugin's log lines. The plugin
 * answers unpaid until answerPaid(true) is called, so the pay test submits twice and expects an
 * unfinished payment and then a success. The check test calls the platform's mUserPay directly
 * with hand-written order JSON, which reaches the order checks the buttons cannot.
 */
package com.lanbebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.flamingo.h5.MainActivity;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lanbebex.sdk.Util.LTUserData;
import com.torvato.channel.lanbebex.LanbeBexSdk;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Role reports and pay, as the game calls them from MainActivity, and the pay screen as a user
 * taps it, against the stand-in server and the stand-in payment plugin.
 */
public class PayTest extends SdkTest {
    /**
     * A new account, a start with the permission granted, and a finished login, since pay and role
     * calls need a logged-in user.
     */
    private MainActivity loggedIn() throws Exception {
        String name = newAccount(true);
        MainActivity main = startMain(true);
        login(main, "userLogin", name, name);
        waitUntil(() -> text(main, "textView").startsWith("onLoginSuccess"));
        return main;
    }

    private static String lastPluginLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IpaynowPlugin");
        // Returns an empty string, not null, when the plugin has logged nothing, so startsWith can
        // be called on the result.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void roleReportsKeepTheRoleAndUpdateReportsNothing() throws Exception {
        MainActivity main = loggedIn();
        click(main, "creatRoleBtn");
        assertEquals("10086", LTUserData.s_userInfo.getRoleId());
        assertEquals("1", LTUserData.s_userInfo.getRoleLevel());
        click(main, "upgradeDataBtn");
        assertEquals("2", LTUserData.s_userInfo.getRoleLevel());
        // Update must keep the very same info object, not replace it.
        Object kept = LTUserData.s_userInfo;
        click(main, "updateDataBtn");
        assertSame(kept, LTUserData.s_userInfo);
        click(main, "submitDataBtn");
        assertEquals("一区", LTUserData.s_userInfo.getServerName());
    }

    @Test
    public void payMakesTheServersOrderWithTheRoleAndShowsThePluginsAnswer() throws Exception {
        MainActivity main = loggedIn();
        click(main, "creatRoleBtn");
        click(main, "upgradeDataBtn");
        click(main, "userPay");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        assertEquals("60钻石", text(screen, "lanbebex_pay_text_goods"));
        assertEquals("6.00元", text(screen, "lanbebex_pay_text_money"));

        click(screen, "lanbebex_pay_layout_weixin");
        assertTrue(view(screen, "lanbebex_pay_layout_weixin").isSelected());
        assertFalse(view(screen, "lanbebex_pay_layout_ali").isSelected());
        click(screen, "lanbebex_pay_btn_submit");
        waitUntil(() -> "支付未完成:未付款".equals(toast()));
        // The plugin logs the order it was given; the log must carry an order number starting with
        // P, the pay type, the amount, the role fields and the current user id.
        String order = lastPluginLog();
        assertTrue(order, order.contains("order_no=P") && order.contains("pay_type=wxpay") && order.contains("money=6.0")
                && order.contains("role_id=10086") && order.contains("role_level=2") && order.contains("user_id=" + LTUserData.s_curUserId));
        // An unpaid answer leaves the screen open so the user can submit again.
        assertFalse(screen.isFinishing());

        IpaynowPlugin.getInstance().answerPaid(true);
        click(screen, "lanbebex_pay_btn_submit");
        waitUntil(screen::isFinishing);
        assertEquals("支付成功", toast());
    }

    @Test
    public void returnClosesThePayScreenUnpaid() throws Exception {
        MainActivity main = loggedIn();
        click(main, "userPay");
        LanbeBexActivity screen = next(main, LanbeBexActivity.class);
        click(screen, "lanbebex_pay_btn_return");
        assertTrue(screen.isFinishing());
        // Returning never reached the plugin, so its last line is not a pay call.
        assertFalse(lastPluginLog().startsWith("pay"));
    }

    private static void pay(MainActivity main, String order) throws Exception {
        // Reads MainActivity's private platform field to call mUserPay with a hand-made
        // order_cch_data value.
        Field platform = MainActivity.class.getDeclaredField("platform");
        platform.setAccessible(true);
        HashMap<String, String> req = new HashMap<>();
        req.put("order_cch_data", order);
        ((LanbeBexSdk) platform.get(main)).mUserPay(main, req);
        idle();
    }

    @Test
    public void payChecksStopTheOrderBeforeTheScreen() throws Exception {
        MainActivity denied = startMain(false);
        shadowOf(denied).getNextStartedActivity();                  // the permission request
        click(denied, "userPay");
        assertEquals("初始化失败，请重启游戏", toast());

        setStatic("com.lanbebex.sdk.LanbeBexManager", "s_isInit", "false");
        MainActivity main = startMain(true);
        click(main, "userPay");
        assertEquals("请先登录", toast());

        // A user id set directly counts as logged in for the pay checks that follow.
        LTUserData.s_curUserId = "100001";
        // 0.005 is less than one cent, so the order is rejected with a toast.
        pay(main, "{\"money\":0.005,\"currency\":1,\"goodsName\":\"g\",\"orderId\":\"o\"}");
        assertEquals("支付金额不能小于1分钱", toast());
        // An empty goods name, an empty order id and a missing currency: each is stopped with no
        // activity started.
        String[] stopped = {"{\"money\":1,\"currency\":1,\"goodsName\":\"\",\"orderId\":\"o\"}",
                "{\"money\":1,\"currency\":1,\"goodsName\":\"g\",\"orderId\":\"\"}",
                "{\"money\":1,\"goodsName\":\"g\",\"orderId\":\"o\"}"};
        for (String order : stopped) {
            pay(main, order);
            assertNull(order, shadowOf(main).getNextStartedActivity());
        }
        // One cent is accepted, and the pay screen opens.
        pay(main, "{\"money\":0.01,\"currency\":1,\"goodsName\":\"g\",\"orderId\":\"o\"}");
        next(main, LanbeBexActivity.class);
    }
}
