/*
 * Drives the recharge flow that starts when the game script sends pay message 1201. Each test logs
 * in from a fresh process as hero42, reports a role with 1401, then opens the cashier
 * (RechargeActivity) and follows one path through it. RechargeRoutes holds the orders received,
 * the order status answered, the balance, the unlocked coupons and captcha answers, so tests seed
 * it before paying and read it after. Results reach the game through the SDK's pay log, read with
 * ShadowLog, and screens are read through Host.describe of the front activity.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PopupController;
import cn.m4399.operate.aga.anti.AgaDialog;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.recharge.order.history.OrderDbModel;
import cn.m4399.operate.recharge.order.post.OrderCaptcha;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import host.Host;
import standin.AntiRoutes;
import standin.RechargeRoutes;
import standin.StandinServer;

/** Recharge from the game (bridge 1201): cashier, order, unpaid result, history; each from the start. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    /**
     * The 1401 role report, its value a JSON string escaped inside the outer JSON; sent right
     * after login, so every pay is made as role r1 on server 1.
     */
    private static final String ROLE = "{\"key\":1401,\"value\":\"{\\\"roleId\\\":\\\"r1\\\",\\\"roleName\\\":\\\"hero\\\","
            + "\\\"serverId\\\":\\\"1\\\",\\\"serverName\\\":\\\"s1\\\",\\\"roleLevel\\\":\\\"10\\\"}\"}";
    private Host host;

    /** The game's pay message for payMoney yuan. */
    private static String pay(int money) {
        // Builds message 1201 with the fixed game order g-001 and product p60; only payMoney
        // varies, so pay(6) puts 6 after the colon as a JSON number.
        return "{\"key\":1201,\"value\":\"{\\\"orderId\\\":\\\"g-001\\\",\\\"productId\\\":\\\"p60\\\","
                + "\\\"productName\\\":\\\"60 gems\\\",\\\"payMoney\\\":" + money + "}\"}";
    }

    @Before
    public void loginAndReportTheRole() throws ReflectiveOperationException {
        StandinServer.reset();
        // hero42 has a real name: the anti-addiction heartbeat after the login asks for nothing.
        AntiRoutes.idNumbers.put("hero42", "110101199003071233");
        // A new process: the SDKs are singletons the JVM keeps between tests.
        OperateInitializer.initialized = false;
        PopupController.running = false;
        Host.newProcess();
        // The balance cache and delivery listener live on the RechargeManager singleton, so both
        // are reset before each login.
        RechargeManager.getInstance().resetBalanceCache();
        RechargeManager.getInstance().setDeliveryListener(null);
        host = new Host().start().tap("同意").permissions(true).tap("同意并登录").webLogin("hero42").script(ROLE);
        // Login and role report add replies and screens; clearing them leaves each test with only
        // what its own pay produces.
        host.replies().clear();
        host.screens.clear();
    }

    /** Back to the game (the SDKs are singletons the JVM keeps between tests), then log out. */
    @After
    public void backToTheGame() {
        // Presses back up to four times while a dialog is open or the game activity is not in
        // front; the cap stops a screen that never leaves from looping forever.
        for (int i = 0; i < 4 && (!host.dialogs().isEmpty() || !(host.activity instanceof com.synono.cqsrc.AppActivity)); i++) {
            host.back();
        }
        host.script("{\"key\":1004}");
    }

    private String shown() {
        return Host.describe(host.activity.getWindow().getDecorView());
    }

    /**
     * True when any line logged under the pay tag contains the text; ShadowLog keeps the test's
     * earlier lines, which is why the second-pay test clears it before backing out.
     */
    private static boolean payLog(String text) {
        return ShadowLog.getLogsForTag("JingYSdkInit").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void alipayEndsUnpaidAndTheGameHearsTheFailure() {
        host.script(pay(6));
        assertEquals("RechargeActivity", host.activity.getClass().getSimpleName());
        // With pay(6) the cashier shows a payable of 5 against the original 6 yuan, because a
        // 1-yuan coupon is taken when the cashier opens.
        assertTrue(shown(), shown().contains("60 gems | 5 | 原价：6元 | 支付宝 | 游币"));

        host.tap("确认支付");
        assertEquals(1, RechargeRoutes.orders.size());
        Map.Entry<String, org.json.JSONObject> order = RechargeRoutes.orders.entrySet().iterator().next();
        // The Alipay order goes in with channel 77 and money 6, and the result page shows the
        // cancel with the order number the server made.
        assertEquals("77", order.getValue().optString("channel"));
        assertEquals("6", order.getValue().optString("money"));
        assertTrue(shown(), shown().contains("支付已取消 | 您已取消支付 | 订单号： | " + order.getKey()));

        host.back();
        assertEquals("AppActivity", host.activity.getClass().getSimpleName());
        // Leaving the result page reports code 1 to the game through the pay log, not as a bridge
        // reply.
        assertTrue(payLog("支付失败：code：1 | msg：您已取消支付"));
        assertTrue(host.replies().isEmpty());
    }

    @Test
    public void leavingTheCashierCancels() {
        // Backing out of the cashier before confirming places no order and still reports code 1.
        host.script(pay(6)).back();

        assertEquals("AppActivity", host.activity.getClass().getSimpleName());
        assertTrue(payLog("支付失败：code：1 | msg：您已取消支付"));
        assertTrue(RechargeRoutes.orders.isEmpty());
    }

    @Test
    public void secondPayWhileTheCashierIsOpenIsRefusedAndTheFirstStillEnds() {
        // A second 1201 while the cashier is open is refused with code 5 and leaves the first
        // cashier in front.
        host.script(pay(6)).script(pay(6));
        assertTrue(payLog("支付失败：code：5 | msg：上一笔充值尚未结束"));
        assertEquals("RechargeActivity", host.activity.getClass().getSimpleName());

        ShadowLog.clear();
        host.back();
        assertTrue(payLog("支付失败：code：1 | msg：您已取消支付"));
    }

    @Test
    public void cashierOpensWhereTheDecimalMarkIsAComma() {
        Locale locale = Locale.getDefault();
        // Under a German locale decimals are written with a comma; the amount must still read 6
        // yuan, and the finally block restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            host.script(pay(6));
            assertTrue(shown(), shown().contains("原价：6元"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void amountOutsideTheLimitsIsRefused() {
        // 60000 yuan is outside the accepted range: code 5, no order, and the cashier never opens.
        host.script(pay(60000));

        assertTrue(payLog("支付失败：code：5 | msg：充值金额超出范围"));
        assertFalse(host.screens.contains("RechargeActivity"));
        assertTrue(RechargeRoutes.orders.isEmpty());
    }

    @Test
    public void unusualOrderIsPlacedOnceTheCaptchaIsPassed() {
        // With request_unusual the order request answers with a captcha before any order is
        // recorded.
        RechargeRoutes.orderStat = "request_unusual";
        host.script(pay(6)).tap("确认支付");
        Dialog captcha = host.dialogs().get(0);
        assertTrue(captcha instanceof OrderCaptcha);
        assertTrue(RechargeRoutes.orders.isEmpty());

        // The captcha's cookie is what RechargeRoutes derives the right answer from, and that
        // answer is typed into its field.
        String cookie = ((OrderCaptcha) captcha).cookie;
        ((EditText) captcha.findViewById(captcha.getContext().getResources().getIdentifier(
                "m4399_pay_captcha_edt", "id", captcha.getContext().getPackageName())))
                .setText(RechargeRoutes.captchaAnswer(cookie));
        host.tap("确定");

        assertFalse(captcha.isShowing());
        assertEquals(1, RechargeRoutes.orders.size());
        assertTrue(shown(), shown().contains("支付已取消"));
    }

    @Test
    public void captchaCheckLostOnTheNetworkKeepsTheCaptcha() {
        RechargeRoutes.orderStat = "request_unusual";
        host.script(pay(6)).tap("确认支付");
        OrderCaptcha captcha = (OrderCaptcha) host.dialogs().get(0);
        // The captcha check fails with HTTP 500: the dialog stays open and no order is recorded;
        // cancel then closes it for the @After.
        StandinServer.fail(RechargeRoutes.PAY_NOTIFY, 500);
        host.type("m4399_pay_captcha_edt", RechargeRoutes.captchaAnswer(captcha.cookie)).tap("确定");

        assertTrue(captcha.isShowing());
        assertTrue(RechargeRoutes.orders.isEmpty());
        host.tap("取消");
    }

    @Test
    public void underAgeOrderShowsTheAntiAddictionDialog() {
        // With idcard_less_18 the order answers with the under-18 limit, shown in an AgaDialog
        // over a not-completed result.
        RechargeRoutes.orderStat = "idcard_less_18";
        host.script(pay(6)).tap("确认支付");

        assertTrue(host.dialogs().get(0) instanceof AgaDialog);
        assertTrue(Host.describe(host.dialogs().get(0).getWindow().getDecorView()).contains("未满18周岁的用户单次充值不得超过50元"));
        assertTrue(shown(), shown().contains("未通过防沉迷验证，支付未完成"));
        assertTrue(RechargeRoutes.orders.isEmpty());
        host.tap("取消");
    }

    @Test
    public void historyListsTheOrderJustMade() {
        host.script(pay(6)).tap("确认支付");
        String orderNo = RechargeRoutes.orders.keySet().iterator().next();

        host.tap("充值记录");

        assertTrue(shown().contains("充值记录"));
        // The local order store holds one row, and it carries the order number the server made.
        OrderDbModel[] history = RechargeManager.getInstance().getOrderHistory().queryAll();
        assertEquals(1, history.length);
        assertEquals(orderNo, history[0].payId);
    }

    @Test
    public void cardRechargeChecksTheCardThenEndsUnpaid() throws Exception {
        // Card path: more channels, the card channel, next step; a 3-digit serial is refused
        // before any request, since the card number needs 16 digits.
        host.script(pay(6)).tap("更多").tap("骏网一卡通").tap("下一步");
        host.type("m4399_pay_card_serial", "123").tap("确认支付").tap("继续");
        assertEquals("骏网一卡通卡号应为16位", ShadowToast.getTextOfLatestToast());
        assertTrue(RechargeRoutes.orders.isEmpty());

        // With 16-digit serial and code, the order goes in on channel 160; after the web redirect
        // the result shows it unpaid.
        host.type("m4399_pay_card_serial", "1234567890123456").type("m4399_pay_card_code", "6543210987654321")
                .tap("确认支付").tap("继续").webRedirect();

        assertEquals("160", RechargeRoutes.orders.values().iterator().next().optString("channel"));
        assertTrue(shown(), shown().contains("支付失败 | 订单未支付"));
    }

    @Test
    public void coinExchangeNeedsTheBalance() {
        // A balance of 3 is below the 6 to pay, so the coin exchange is refused with no order.
        RechargeRoutes.balance = 3;
        host.script(pay(6)).tap("游币").tap("确认支付");

        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(RechargeRoutes.orders.isEmpty());
    }

    @Test
    public void coinExchangeWithEnoughBalanceIsRequestedAfterTheCaptcha() {
        RechargeRoutes.balance = 100;
        RechargeRoutes.orderStat = "request_unusual";
        host.script(pay(6)).tap("游币").tap("确认支付");
        assertTrue(RechargeRoutes.orders.isEmpty());
        OrderCaptcha captcha = (OrderCaptcha) host.dialogs().get(0);
        host.type("m4399_pay_captcha_edt", RechargeRoutes.captchaAnswer(captcha.cookie)).tap("确定");

        // With a balance of 100 and the captcha passed, the exchange order goes in on channel 0
        // and ends with no coins taken.
        assertEquals("0", RechargeRoutes.orders.values().iterator().next().optString("channel"));
        assertTrue(shown(), shown().contains("支付失败 | 兑换未完成，游币未扣除"));
    }

    @Test
    public void helpDialsTheHotlineAndTheChannelListSwitchesTheChannel() {
        host.script(pay(6)).tap("更多").tap("骏网一卡通");
        // Picking the card channel sets the session's channel id to 160 before any order.
        assertEquals("160", RechargeManager.getInstance().getSession().getChannelId());
        assertTrue(shown(), shown().contains("[下一步]"));

        host.tap("充值帮助").tap("400-000-4399");
        // The hotline tap starts a dial intent for the number shown; Host records intents as they
        // start.
        assertEquals(Intent.ACTION_DIAL, host.started.get(0).getAction());
        assertEquals("tel:400-000-4399", host.started.get(0).getDataString());
    }

    @Test
    public void chosenCouponLowersThePayableAndIsUnlockedWhenUnpaid() {
        host.script(pay(6));
        // The first coupon that fits the amount is taken; the one for 100 yuan never fits.
        assertTrue(shown(), shown().contains("60 gems | 5 | 原价：6元"));

        // Choosing the 'spend 6, save 2' coupon lowers the payable from 5 to 4.
        host.tap("已抵扣1元").tap("满6减2");
        assertTrue(shown(), shown().contains("60 gems | 4 | 原价：6元"));

        host.tap("确认支付").back();
        String uid = AppContext.getInstance().getUserInfo().uid;
        // Once that coupon is chosen the order's mark ends with C2, and leaving unpaid unlocks
        // exactly one entry, uid-2:0, at RechargeRoutes.
        assertTrue(RechargeRoutes.orders.values().iterator().next().optString("mark").endsWith("C2"));
        assertEquals(Collections.singleton(uid + "-2:0"), RechargeRoutes.unlocked);
    }

    @Test
    public void paidOrderIsNoticedAsDeliveredWhenTheGameListens() throws Exception {
        // An anonymous listener with no overrides is set, and paid makes RechargeRoutes report the
        // card order paid; a notice then names the product as delivered.
        RechargeManager.getInstance().setDeliveryListener(new OperateCenter.OnDeliveringGoodsListener() {
        });
        RechargeRoutes.paid = true;
        host.script(pay(6)).tap("更多").tap("骏网一卡通").tap("下一步")
                .type("m4399_pay_card_serial", "1234567890123456").type("m4399_pay_card_code", "6543210987654321")
                .tap("确认支付").tap("继续").webRedirect();

        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("充值已到账", shadowOf(notice).getContentTitle().toString());
        assertEquals("60 gems已发放", shadowOf(notice).getContentText().toString());
    }

    @Test
    public void channelWithoutCouponsOffersTheCouponList() {
        host.script(pay(6)).tap("游币");
        // On the coin channel no coupon applies, so the payable is the full 6 and a link to my
        // coupons is offered.
        assertTrue(shown(), shown().contains("60 gems | 6 | 支付宝 | 游币 | [更多] | 暂无可用代金券 | [我的代金券]"));

        host.tap("我的代金券");

        // The coupon list dialog loads the my-coupon page for the logged-in uid.
        CouponListDialog list = (CouponListDialog) host.dialogs().get(0);
        assertEquals("https://m.4399api.com/openapiv2/my-coupon.html?uid=" + AppContext.getInstance().getUserInfo().uid,
                shadowOf(list.webView.webView).getLastLoadedUrl());
    }
}
