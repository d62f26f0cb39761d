/*
 * Checks the program's start from the launcher to an initialized SDK: the agreement dialog and its
 * agree and decline paths, the exit notice, the permission answer, a failed init with
 * reconnection, and a second game activity that is not the task root. Each test resets the server
 * and builds a fresh Host. Results are read from the front dialog's text, the SDK's init flag and
 * the replies sent to the script.
 */
package com.synono.cqsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import com.synono.sdk.openapi.JYSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import host.Host;
import standin.PartnerRoutes;
import standin.StandinServer;

/** The start chain: launcher, splashes, game activity, SDK init with agreement and permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Before
    public void resetServer() {
        StandinServer.reset();
    }

    private static String describeFront(Host host) {
        // The front dialog is the last one shown; with none showing, get(0) throws and the test
        // fails.
        return Host.describe(host.dialogs().get(0).getWindow().getDecorView());
    }

    @Test
    public void agreeAndAllowCompletesInitAndSendsAgreementUrls() {
        Host host = new Host().start();
        assertTrue(host.activity instanceof AppActivity);
        assertTrue(describeFront(host).contains("用户协议与隐私政策"));
        assertFalse(JYSDK.getInstance().isSDKInited());

        host.tap("同意").permissions(true);

        assertTrue(JYSDK.getInstance().isSDKInited());
        assertTrue(host.dialogs().isEmpty());
        // Init sends exactly two replies, key 1502 with the privacy page and then key 1503 with
        // the agreement page.
        assertEquals(2, host.replies().size());
        assertTrue(host.replies().get(0).contains("\"key\":1502,\"value\":\"https://docs.partner.example/10086/privacy.html\""));
        assertTrue(host.replies().get(1).contains("\"key\":1503,\"value\":\"https://docs.partner.example/10086/agreement.html\""));
    }

    @Test
    public void aSecondGameActivityOutsideTheTaskRootRunsAndEndsWithoutEndingTheGame() {
        new Host().start().tap("同意").permissions(true);
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Not being the task root marks this as a second instance over the running game, so ending
        // it must neither kill the process nor undo init.
        shadowOf(second.get()).setIsTaskRoot(false);

        second.setup().pause().stop().destroy();

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(JYSDK.getInstance().isSDKInited());
    }

    @Test
    public void disagreeWithExitShowsExitNoticeThenAgreementAgain() {
        Host host = new Host().start().tap("不同意");
        assertTrue(describeFront(host).contains("不同意将退出游戏"));

        host.tap("我知道了");

        assertTrue(describeFront(host).contains("用户协议与隐私政策"));
        assertFalse(JYSDK.getInstance().isSDKInited());
    }

    @Test
    public void disagreeWithoutExitCompletesInitWithoutConsent() {
        // With the exit flag at 0, declining goes straight on to init without the exit notice, and
        // the same two link replies follow.
        PartnerRoutes.selfProtectDisagreeExit = 0;
        Host host = new Host().start().tap("不同意");

        assertTrue(JYSDK.getInstance().isSDKInited());
        assertEquals(2, host.replies().size());
    }

    @Test
    public void initFailureShowsRetryDialogAndReconnectionInitsAgain() throws InterruptedException {
        // A 500 from the app info route makes init fail with code 1001 and put up the box offering
        // exit or reconnection.
        StandinServer.fail("/api/v1/app/info", 500);
        Host host = new Host().start();
        assertTrue(describeFront(host).contains("初始化失败(错误码：1001)"));
        assertTrue(describeFront(host).contains("[退出游戏] | [重新连接]"));

        // The server answers normally again before the reconnect, so the second init gets through
        // to the agreement.
        StandinServer.reset();
        // On a device the box shows 3 s after the failure; the SDK drops init calls within 2 s of the last.
        Thread.sleep(2000);
        host.tap("重新连接");

        assertTrue(describeFront(host).contains("用户协议与隐私政策"));
    }
}
