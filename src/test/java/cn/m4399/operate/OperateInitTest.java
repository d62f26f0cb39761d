/*
 * Robolectric tests of the operate SDK's init as the channel starts it inside Host. They cover the
 * config fetch, its network-error dialog with retry and cancel, the maintenance notice, the
 * health-polling dialog and the channel's quit dialog on back. Each test resets StandinServer and
 * the static flags OperateInitializer.initialized and PopupController.running, which the JVM keeps
 * between tests. front reads the topmost dialog as text through Host.describe.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synono.cqsrc.AppActivity;
import com.synono.sdk.openapi.JYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.OperateRoutes;
import standin.StandinServer;

/** The operate SDK's init, run by the channel plugin from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class OperateInitTest {

    @Before
    public void resetServer() {
        StandinServer.reset();
        // The tests read initialized to tell whether init finished, so it must start false.
        OperateInitializer.initialized = false;
        PopupController.running = false;
    }

    private static String front(Host host) {
        return Host.describe(host.dialogs().get(0).getWindow().getDecorView());
    }

    @Test
    public void channelInitFetchesConfigAndCompletesUnionInit() {
        Host host = new Host().start();
        // The operate init is done as soon as the game starts, before the agreement. The union SDK
        // counts as inited only after the agreement and permissions.
        assertTrue(OperateInitializer.initialized);

        host.tap("同意").permissions(true);

        assertTrue(JYSDK.getInstance().isSDKInited());
    }

    @Test
    public void configNetworkErrorOffersRetry() {
        // GAME_CONF fails with 0 rather than an HTTP status, which brings the network-error dialog
        // checked next.
        StandinServer.fail(OperateRoutes.GAME_CONF, 0);
        Host host = new Host().start();
        assertTrue(front(host).contains("初始化失败，请检查网络后重试 | [取消] | [重试]"));
        assertFalse(OperateInitializer.initialized);

        // Reset before the retry, so the second GAME_CONF request succeeds.
        StandinServer.reset();
        host.tap("重试");

        assertTrue(OperateInitializer.initialized);
    }

    @Test
    public void configNetworkErrorCancelEndsTheGame() {
        StandinServer.fail(OperateRoutes.GAME_CONF, 0);
        Host host = new Host().start().tap("取消");

        assertFalse(OperateInitializer.initialized);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void maintenanceNoticeShowsAndInitGoesOnWhenDismissed() {
        OperateRoutes.maintenance = 1;
        Host host = new Host().start();
        assertEquals("维护公告 | [关闭]", front(host));
        assertFalse(OperateInitializer.initialized);

        // Back dismisses the notice, and only then does the init go on to completion.
        host.back();

        assertTrue(OperateInitializer.initialized);
    }

    @Test
    public void healthPollingFailuresShowTheServersDialog() {
        OperateRoutes.health = true;
        StandinServer.fail(OperateRoutes.HEALTH, 500);
        Host host = new Host().start();

        assertEquals("网络异常 | [与服务器的连接已断开] | [退出游戏] | [重试]", front(host));
        // However many polls have failed, exactly one such dialog is in the list.
        assertEquals(1, host.dialogs().stream().filter(d -> Host.describe(d.getWindow().getDecorView()).startsWith("网络异常")).count());
    }

    @Test
    public void backKeyShowsTheChannelsQuitDialog() {
        Host host = new Host().start().tap("同意").permissions(true);
        // The back key in the game activity, whatever the login shows meanwhile.
        AppActivity.getInstance().onBackPressed();
        // settle runs the posted work, so the quit dialog is in front when read.
        host.settle();
        assertEquals("敬请期待 | 下载游戏盒获取更多内容 | [退出游戏] | [继续游戏]", front(host));

        host.tap("继续游戏");

        // Continuing only closes the quit dialog; the game activity stays alive.
        assertFalse(host.dialogs().stream().anyMatch(d -> Host.describe(d.getWindow().getDecorView()).startsWith("敬请期待")));
        assertFalse(AppActivity.getInstance().isFinishing());
    }
}
