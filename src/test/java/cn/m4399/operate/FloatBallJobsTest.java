/*
 * Robolectric tests that drive the whole program through Host, from the game's start and login,
 * and check what follows. They cover the float ball, the user center and coupon pages it opens,
 * the screenshot share banner, the red dot on the ball and the game-box fallbacks. Each test
 * starts from a reset StandinServer and SDK state that startAndInit clears by reflection. The host
 * field keeps the running Host so logOut can send the logout bridge message afterwards. Tests set
 * route flags before they start or log in, so those flags shape the replies the program gets.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;

import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import host.Host;
import standin.StandinServer;
import standin.RechargeRoutes;
import standin.UserCenterRoutes;

/** The float ball, the user center, the screenshot share banner and the game-box pages, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallJobsTest {
    /**
     * Null until start runs. login and logOut both test it, so a test may start the game itself or
     * let login do it.
     */
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // A new process: the SDKs are singletons the JVM keeps between tests.
        set(UnionSdk.getInstance(), "loggingIn", false);
        set(UnionSdk.getInstance(), "userData", null);
        // A login left by the previous test would otherwise carry into this one through
        // AppContext's singleton.
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        // Zero clears the popup time that a previous test's login recorded in AccountManager.
        AccountManager.setLastPopupTime(0);
    }

    @After
    public void logOut() {
        if (host != null) {
            // Bridge message 1004 logs the game out, which also takes the ball away, as the first
            // test checks.
            host.script("{\"key\":1004}");
        }
    }

    /**
     * Reflection reaches BaseSdk's non-public fields. A missing field fails the test with an
     * AssertionError rather than being skipped.
     */
    private static void set(BaseSdk sdk, String field, Object value) {
        try {
            Field f = BaseSdk.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(sdk, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the game: agrees, grants; the login agreement shows. */
    private Host start() {
        return host = new Host().start().tap("同意").permissions(true);
    }

    /** Logs in as hero42 (starting the game first when a test has not). */
    private Host login() {
        return (host == null ? start() : host).tap("同意并登录").webLogin("hero42");
    }

    /**
     * Scans the windows Host lists for the FabPanel.BallView. Null means no ball is shown.
     */
    private View ball() {
        for (View window : host.windows()) {
            if (window instanceof FabPanel.BallView) {
                return window;
            }
        }
        return null;
    }

    private static FabPanel panel() {
        // The same FabPanel backs the ball on screen. Its count is the red dot's number, and getX
        // is where the ball sits.
        return AppContext.getInstance().getFloatWindow().popWindow.panel;
    }

    @Test
    public void ballAfterLoginOpensTheUserCenterAndGoesWithLogout() {
        login();
        assertTrue(ball() != null);

        host.tap("BallView");

        // The user center is the front dialog, and index 0 of host.dialogs() is the topmost.
        UserCenterDialog center = (UserCenterDialog) host.dialogs().get(0);
        assertEquals(AppContext.getInstance().getPopwindowConfig().userCenterUrl,
                shadowOf(center.webView.webView).getLastLoadedUrl());
        String uid = AppContext.getInstance().getUserInfo().uid;
        // Calls the page's JavaScript bridge and checks that the user it returns carries the
        // logged-in uid.
        assertTrue(String.valueOf(host.js("personalCenter.user()")).contains("\"uid\":\"" + uid + "\""));
        host.js("personalCenter.itemClick({\"source\":\"coupon\"})");
        // itemClick with the coupon source puts a CouponListDialog in front, loaded with the uid
        // as its query.
        CouponListDialog coupons = (CouponListDialog) host.dialogs().get(0);
        assertTrue(shadowOf(coupons.webView.webView).getLastLoadedUrl().endsWith("?uid=" + uid));

        // Two back presses close the coupon list and the user center before the logout.
        host.back().back().script("{\"key\":1004}");
        assertNull(ball());
    }

    @Test
    public void noBallWhenTheConfigTurnsTheAssistantOff() {
        // Set before login, so the config fetched during login turns the assistant off.
        standin.OperateRoutes.assist = false;
        login();
        assertNull(ball());
    }

    @Test
    public void screenshotOffersTheShareBannerAndItsDialog() {
        login();
        // The banner appears only after a screenshot. Tapping its text opens the ShareDialog.
        host.screenshot().tap("截图成功，点击分享");

        assertTrue(host.dialogs().get(0) instanceof ShareDialog);
        host.tap("游戏盒");
        // No game box here: the game box's download page opens.
        Intent opened = host.started.get(host.started.size() - 1);
        assertEquals(AppContext.getInstance().getPopwindowConfig().gamestoreDownloadUrl, opened.getDataString());
    }

    @Test
    public void aSecondScreenshotIsSharedInItsOwnDialog() {
        login();
        host.screenshot().tap("截图成功，点击分享");
        Dialog first = host.dialogs().get(0);
        // Back closes the first dialog before the second screenshot, so a new dialog, not the
        // first one, must be in front.
        host.back().screenshot().tap("截图成功，点击分享");

        assertNotSame(first, host.dialogs().get(0));
    }

    @Test
    public void serverMessageShowsTheRedDotUntilTheUserCenterOpens() {
        login();
        // With UserCenterRoutes.message left on, the login stores an unread message, and the panel
        // shows it as a count of one.
        assertTrue(new RedDotStore().hasUnreadMessage());
        assertEquals(1, panel().count);

        host.tap("BallView");
        assertEquals(0, panel().count);
    }

    @Test
    public void noMessageAndUserCenterVisitedLeaveNoRedDot() {
        // Both sources of the dot are turned off: no server message and no coupons to use.
        UserCenterRoutes.message = false;
        RechargeRoutes.coupons = false;
        start();
        // Marking the user center visited before login removes the last source of the dot.
        new RedDotStore().markVisited();
        login();
        assertFalse(new RedDotStore().hasUnreadMessage());
        assertEquals(0, panel().count);
    }

    @Test
    public void couponsToUseShowTheRedDot() {
        // Only coupons stay on, so the single dot comes from them.
        UserCenterRoutes.message = false;
        start();
        new RedDotStore().markVisited();
        login();
        assertEquals(1, panel().count);
    }

    @Test
    public void releasedNearTheRightEdgeTheBallDocksThere() {
        login();
        View ball = ball();
        FabPanel panel = panel();
        int startX = panel.getX();
        // The release point lies half a ball's width from the right edge, for example 1030 with
        // screenWidth 1080 and size 100.
        int toX = panel.screenWidth - panel.size / 2;
        long now = SystemClock.uptimeMillis();
        // Down at the ball's position, then a move and an up at toX, are dispatched in order as
        // one drag. Each event is recycled once dispatched.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, startX}, {MotionEvent.ACTION_MOVE, toX},
                {MotionEvent.ACTION_UP, toX}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], panel.getY(), 0);
            ball.dispatchTouchEvent(event);
            event.recycle();
        }
        // The loopers are run until idle before the position is read, so any pending docking work
        // has finished.
        host.settle();

        // Docked means the ball's right side meets the screen edge: with screenWidth 1080 and size
        // 100, x ends at 980.
        assertEquals(panel.screenWidth - panel.size, panel.getX());
    }

    @Test
    public void gameBoxPagesWithoutTheGameBoxFallBack() {
        login();
        // Without the game box, the home page falls back to the configured download page, while
        // the forum has no fallback and only shows a toast.
        OperateCenterFacade.openHome(host.activity);
        host.settle();
        assertEquals(AppContext.getInstance().getPopwindowConfig().gamestoreDownloadUrl,
                host.started.get(host.started.size() - 1).getDataString());

        OperateCenterFacade.openForum(host.activity);
        assertEquals("该游戏没有论坛", ShadowToast.getTextOfLatestToast());
    }
}
