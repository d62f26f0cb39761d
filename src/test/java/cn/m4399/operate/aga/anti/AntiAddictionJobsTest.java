/*
 * Robolectric tests of what follows a login: the real-name form, the minor's limits dialog with
 * its countdown, the tip bubble, the heartbeat that ends play when the hours end, the
 * manual-review and visitor tips, and the one-time notice. AntiRoutes sets the minor's play hours
 * as times of day relative to now, so each test places the present inside or outside them before
 * the server is asked. Each test starts the game to the login agreement with the SDK singletons
 * cleared, and logs out afterwards. front and showing read the dialogs that Host lists, topmost
 * first.
 */
package cn.m4399.operate.aga.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.account.notice.NoticeDialog;
import cn.m4399.operate.component.FloatBanner;

import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import standin.AccountRoutes;
import standin.AntiRoutes;
import standin.StandinServer;

/** Anti-addiction, real-name authentication and the notice after a login, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionJobsTest {
    private static final String ADULT = "110101199003071233";
    private static final String MINOR = "110101201506011232";
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // A new process: the SDKs are singletons the JVM keeps between tests.
        set(UnionSdk.getInstance(), "loggingIn", false);
        set(UnionSdk.getInstance(), "userData", null);
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        AccountManager.setLastPopupTime(0);
        host = new Host().start().tap("同意").permissions(true);
    }

    @After
    public void logOut() {
        host.script("{\"key\":1004}");
    }

    private static void set(BaseSdk sdk, String field, Object value) {
        try {
            Field f = BaseSdk.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(sdk, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Host login() {
        return host.tap("同意并登录").webLogin("hero42");
    }

    private String front() {
        return Host.describe(host.dialogs().get(0).getWindow().getDecorView());
    }

    private boolean showing(Class<? extends Dialog> type) {
        return host.dialogs().stream().anyMatch(type::isInstance);
    }

    private Host submit(String id) {
        // Fills in the name and ID number, then submits. The name is fixed, so the ID alone
        // decides the outcome.
        return host.type("请输入真实姓名", "张三").type("请输入身份证号", id).tap("提交");
    }

    @Test
    public void adultIdAuthenticatesAndPlayGoesOn() {
        login();
        assertTrue(host.dialogs().get(0) instanceof IdCardAuthDialog);

        submit(ADULT);

        assertFalse(showing(IdCardAuthDialog.class));
        assertTrue(AppContext.getInstance().getUserInfo().idCheckedReal);
        assertEquals(ADULT, AntiRoutes.idNumbers.get("hero42"));
        assertTrue(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void minorsIdShowsTheLimitsWithACountdownAndExitLogsOut() {
        // The hours start two hours from now, so a minor logging in now is outside them and gets
        // the limits.
        AntiRoutes.minorFrom = LocalTime.now().plusHours(2);
        AntiRoutes.minorTo = AntiRoutes.minorFrom.plusHours(1);
        login();
        submit(MINOR);
        assertTrue(front().contains("未成年人提示"));

        // Confirming the minor's notice brings the limits dialog.
        host.tap("确认提交");
        assertTrue(host.dialogs().get(0) instanceof AgaDialog);
        String before = countdown(front());
        // After settle the countdown has ticked, so its text differs.
        host.settle();
        assertNotEquals(before, countdown(front()));

        host.replies().clear();
        host.tap("退出游戏");
        // Exit sends the logout bridge message 1004 to the game.
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1004}')", host.replies().get(host.replies().size() - 1));
        assertFalse(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void switchAccountFromTheLimitsSignsInTheOtherAccount() {
        // The ID is registered in advance, so the login goes straight to the limits without the
        // form.
        AntiRoutes.idNumbers.put("hero42", MINOR);
        AntiRoutes.minorFrom = LocalTime.now().plusHours(2);
        AntiRoutes.minorTo = AntiRoutes.minorFrom.plusHours(1);
        login();
        UserInfo2 minor = AppContext.getInstance().getUserInfo();
        assertTrue(host.dialogs().get(0) instanceof AgaDialog);

        host.tap("切换账号").tap("同意并登录").webLogin("hero43");

        assertEquals("hero43", AppContext.getInstance().getUserInfo().username);
        assertTrue(AppContext.getInstance().isLoggedIn());
        assertFalse(showing(AgaDialog.class));
        // After the switch, AccountRoutes must no longer issue the minor's uid and state.
        assertFalse(AccountRoutes.issued(minor.uid, minor.state));
        // The channel tells the game of a switch as of a logout; the game logs in again.
        host.script("{\"key\":1000}");
        assertTrue(host.replies().get(host.replies().size() - 1)
                .contains("4399_" + AppContext.getInstance().getUserInfo().uid));
    }

    private static String countdown(String text) {
        // Captures the hours, minutes and seconds part, so 还有1时59分58秒 yields 1时59分58秒. No match
        // fails with the whole text as the message.
        Matcher m = Pattern.compile("还有(\\d+时\\d+分\\d+秒)").matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    @Test
    public void countdownEndAsksTheServerAgainAndPlayGoesOn() {
        login();
        submit(MINOR);
        // The hours begin three seconds after the submit, so the countdown soon reaches zero and
        // the server is asked again.
        AntiRoutes.minorFrom = LocalTime.now().plusSeconds(3);
        AntiRoutes.minorTo = AntiRoutes.minorFrom.plusHours(1);
        host.tap("确认提交");
        // Settles for at most ten real seconds while the limits dialog shows, so a countdown that
        // never ends fails rather than hangs.
        long until = System.currentTimeMillis() + 10_000;
        while (showing(AgaDialog.class) && System.currentTimeMillis() < until) {
            host.settle();
        }
        // ShadowDialog's history proves the limits dialog did show before it went.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(AgaDialog.class::isInstance));
        assertFalse(showing(AgaDialog.class));
        assertTrue(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void minorInThePlayHoursGetsTheTipBubble() {
        AntiRoutes.idNumbers.put("hero42", MINOR);
        // The hours span one hour either side of now, so play is allowed and only the bubble
        // shows.
        AntiRoutes.minorFrom = LocalTime.now().minusHours(1);
        AntiRoutes.minorTo = LocalTime.now().plusHours(1);
        login();

        assertFalse(showing(AgaDialog.class));
        // The bubble is read from the controller rather than from the dialog list, as a view
        // attached to a window.
        View bubble = AppContext.getInstance().getAntiAddiction().dialogs.bubble.view;
        assertTrue(bubble.isAttachedToWindow());
        assertTrue(Host.describe(bubble).contains("你是未成年人，今日可游戏至"));
    }

    /**
     * A minor signs in during the play hours and plays on in front; the hours end and program time
     * moves on by the heartbeat interval: the periodic heartbeat answers with the limits dialog.
     */
    private AntiController playInFrontUntilTheHoursEnd() {
        AntiRoutes.idNumbers.put("hero42", MINOR);
        AntiRoutes.minorFrom = LocalTime.now().minusHours(1);
        AntiRoutes.minorTo = LocalTime.now().plusHours(1);
        login();
        assertFalse(showing(AgaDialog.class));

        // Moving the end a minute into the past ends the hours while the minor plays.
        AntiRoutes.minorTo = LocalTime.now().minusMinutes(1);
        AntiController anti = AppContext.getInstance().getAntiAddiction();
        // Idling the main looper by policy.interval seconds lets the periodic heartbeat fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(anti.policy.interval));
        host.settle();
        assertTrue(showing(AgaDialog.class));
        return anti;
    }

    @Test
    public void playHoursEndingWhileTheMinorPlaysShowTheLimitsAndExitLogsOut() {
        playInFrontUntilTheHoursEnd();

        host.replies().clear();
        host.tap("退出游戏");
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1004}')", host.replies().get(host.replies().size() - 1));
        assertFalse(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void blockingLimitsShowAndPlayTimeIsNoLongerWatched() {
        // Blocking limits stop the heartbeat, as the rest of the test checks.
        AntiRoutes.blocking = true;
        AntiController anti = playInFrontUntilTheHoursEnd();
        FloatBanner tip = anti.dialogs.bubble;

        // The hours start again: no heartbeat asks, so no new tip bubble follows.
        AntiRoutes.minorTo = LocalTime.now().plusHours(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(anti.policy.interval));
        host.settle();
        // Same bubble object: no heartbeat replaced it after the hours started again.
        assertSame(tip, anti.dialogs.bubble);
        assertTrue(showing(AgaDialog.class));
    }

    @Test
    public void backFromTheMinorNoticeShowsTheFormAgain() {
        login();
        // Going back from the minor's notice leaves the ID unregistered.
        submit(MINOR).tap("返回修改");
        assertTrue(host.dialogs().get(0) instanceof IdCardAuthDialog);
        assertTrue(AntiRoutes.idNumbers.isEmpty());
    }

    @Test
    public void refusedIdNumberShowsTheMessageAndRegistersNothing() {
        login();
        // The input takes digits and X only: the letter is dropped, 17 characters remain.
        submit("11010119900307123A");
        // The remaining 17 characters bring the ID error message into the front dialog.
        assertTrue(front().contains("身份证号码有误"));
        // A wrong check character.
        submit("110101199003071234");
        assertTrue(host.dialogs().get(0) instanceof IdCardAuthDialog);
        assertTrue(AntiRoutes.idNumbers.isEmpty());
    }

    @Test
    public void idNumberRules() {
        // A lower-case x check character is accepted; a wrong check digit or a 15-digit number is
        // refused.
        assertTrue(RealNameAuth.isValidIdCard("11010519491231002x"));
        assertFalse(RealNameAuth.isValidIdCard("110101199003071234"));
        assertFalse(RealNameAuth.isValidIdCard("110101900307123"));
        java.util.Calendar birth = java.util.Calendar.getInstance();
        birth.add(java.util.Calendar.YEAR, -18);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
        // An adult from the 18th birthday on; a minor the day before it.
        assertFalse(RealNameAuth.isUnderAge("110101" + format.format(birth.getTime()) + "0011"));
        // One day later puts the 18th birthday tomorrow, so the holder is still a minor.
        birth.add(java.util.Calendar.DAY_OF_MONTH, 1);
        assertTrue(RealNameAuth.isUnderAge("110101" + format.format(birth.getTime()) + "0011"));
    }

    @Test
    public void manualReviewShowsTheReviewTip() {
        // The server answers the adult's submit with a manual review instead of a pass.
        AntiRoutes.manualReview = true;
        login();
        submit(ADULT);
        assertTrue(host.dialogs().get(0) instanceof ManualCheckDialog);
        assertTrue(front().contains("你的实名信息正在人工审核"));
    }

    @Test
    public void closingTheFormShowsTheVisitorTipAndItsWayBack() {
        login();
        // Closing the form without submitting leads to the visitor tip, whose button reopens the
        // form.
        host.tap("关闭");
        assertTrue(front().contains("游客模式下无法进入游戏"));

        host.tap("去实名");
        assertTrue(host.dialogs().get(0) instanceof IdCardAuthDialog);
    }

    @Test
    public void noticeShowsOnceAndDontShowAgainClosesIt() throws InterruptedException {
        AntiRoutes.idNumbers.put("hero42", ADULT);
        AntiRoutes.noticeTitle = "停服维护公告";
        AntiRoutes.noticeContent = "本周四 6:00-8:00 停服维护";
        login();
        assertTrue(host.dialogs().get(0) instanceof NoticeDialog);
        assertTrue(front().contains("停服维护公告"));

        // 不再提示 followed by 关闭 asks the server to stop showing this notice.
        host.tap("不再提示").tap("关闭");
        // The close reaches AntiRoutes asynchronously, so the test polls for up to five seconds in
        // 100 ms steps.
        for (int i = 0; i < 50 && AntiRoutes.closedNotices.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, AntiRoutes.closedNotices.size());

        host.script("{\"key\":1004}");
        // Clearing the popup time rules out timing as the reason the notice stays away, leaving
        // only the server's closed-notice record.
        AccountManager.setLastPopupTime(0);
        // Bridge message 1000 starts a login again, here for the same account.
        host.script("{\"key\":1000}").tap("同意并登录").webLogin("hero42");
        assertTrue(AppContext.getInstance().isLoggedIn());
        assertFalse(showing(NoticeDialog.class));
    }
}
