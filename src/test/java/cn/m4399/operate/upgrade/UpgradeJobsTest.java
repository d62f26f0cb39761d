/*
 * Checks the SDK's upgrade offer, which the auto check shows at start before init completes. Each
 * test starts from a fresh process with OperateRoutes offering version 2 with auto update on, and
 * UpgradeRoutes can make the download damaged, a patch against the installed APK, or compelled.
 * Outcomes are read from the front dialog's text, toasts, the intents Host records as started, and
 * OperateInitializer.initialized, which stays false while the offer is open and turns true once it
 * is left.
 */
package cn.m4399.operate.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenterFacade;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PopupController;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import host.Host;
import standin.OperateRoutes;
import standin.StandinServer;
import standin.UpgradeRoutes;

/** The operate SDK's upgrade, offered by the auto check after init. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    @Before
    public void offerVersion2() throws ReflectiveOperationException {
        StandinServer.reset();
        Host.newProcess();
        OperateInitializer.initialized = false;
        PopupController.running = false;
        // autoUpdate 1 makes init run the check itself; upgradeVersion 2 is what it offers.
        OperateRoutes.autoUpdate = 1;
        OperateRoutes.upgradeVersion = 2;
    }

    private static String front(Host host) {
        return Host.describe(host.dialogs().get(0).getWindow().getDecorView());
    }

    @Test
    public void autoCheckDownloadsTheNewVersionAndStartsItsInstaller() {
        Host host = new Host().start();
        assertTrue(front(host).startsWith("发现新版本 1.2 | [version 2]"));
        // Init waits on the offer: it is not done while the dialog is open.
        assertFalse(OperateInitializer.initialized);

        host.tap("立即更新").tap("下载");

        // A complete download starts exactly one intent, an APK view through the FileProvider path
        // for game-2.apk, and the dialog turns to install.
        assertEquals(1, host.started.size());
        Intent install = host.started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jygame.dlhj.m4399.operate.FileProvider/operate_upgrade/game-2.apk",
                install.getData().toString());
        assertTrue(front(host).startsWith("安装新版本 1.2"));
    }

    @Test
    public void damagedDownloadFailsTheMd5CheckAndIsNotInstalled() {
        // A damaged package fails the md5 check: no install, an md5 mismatch toast, and a dialog
        // offering later or retry.
        UpgradeRoutes.damaged = true;
        Host host = new Host().start().tap("立即更新").tap("下载");

        assertTrue(host.started.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("md5 mismatch"));
        assertTrue(front(host).endsWith("[下次再说] | [重试]"));
    }

    @Test
    public void patchFromTheInstalledApkIsMergedAndInstalled() throws IOException {
        // Pointing installedApk at the running app's APK makes the offer a patch, shown by its
        // update-package size.
        UpgradeRoutes.installedApk = RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir;
        Host host = new Host().start().tap("立即更新");
        assertTrue(front(host).contains("更新包大小："));

        host.tap("下载");

        assertEquals(1, host.started.size());
        assertEquals("content://com.jygame.dlhj.m4399.operate.FileProvider/operate_upgrade/game-2.apk",
                host.started.get(0).getData().toString());
        // The merged APK lands under the cache's operate folder; the first line of its
        // assets/version.txt reads 1.2, the offered version name.
        File merged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "operate/game-2.apk");
        try (ZipFile apk = new ZipFile(merged);
             Scanner version = new Scanner(apk.getInputStream(apk.getEntry("assets/version.txt")), "UTF-8")) {
            assertEquals("1.2", version.nextLine());
        }
    }

    @Test
    public void compelledUpgradeCannotBeLeftForTheGame() {
        UpgradeRoutes.compel = true;
        Host host = new Host().start();
        assertFalse(front(host).contains("下次再说"));

        // The first back is refused with a toast and the offer stays; the second finishes the
        // activity, and init never completes.
        host.back();
        assertEquals("本次为必要更新", ShadowToast.getTextOfLatestToast());
        assertTrue(front(host).startsWith("发现新版本 1.2"));
        assertFalse(OperateInitializer.initialized);

        host.back();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void nextTimeLeavesTheUpgradeAndInitGoesOn() {
        // 'Next time' dismisses the offer; init then completes and nothing is downloaded.
        Host host = new Host().start().tap("下次再说");

        assertTrue(OperateInitializer.initialized);
        assertTrue(host.started.isEmpty());
    }

    /** The game's own upgrade: check, download and install through the operate SDK's facade. */
    @Test
    public void gameChecksDownloadsAndInstallsThroughTheFacade() {
        // autoUpdate 0 leaves the check to the game's facade call.
        OperateRoutes.autoUpdate = 0;
        Host host = new Host().start();
        final List<String> heard = new ArrayList<>();
        // A one-slot array lets the anonymous listener hand the offered info back to the test.
        final UpgradeInfo[] offered = new UpgradeInfo[1];
        OperateCenterFacade.checkUpgrade(host.activity, new UpgradeProgress<UpgradeInfo>() {
            public void onStart() {
            }

            public void onFinished(int code, String message, UpgradeInfo info) {
                heard.add("check " + code);
                offered[0] = info;
            }
        });
        host.settle();
        UpgradeProgress<Void> progress = new UpgradeProgress<Void>() {
            public void onStart() {
            }

            public void onFinished(int code, String message, Void data) {
                heard.add("finished " + code);
            }
        };
        OperateCenterFacade.upgrade(offered[0], progress);
        host.settle();
        // upgrade finishes with code 0 and starts the installer; the upgradeSilently that follows
        // adds no callback and no intent, as the heard list and single intent show.
        OperateCenterFacade.upgradeSilently(offered[0], progress);
        host.settle();

        assertEquals(Arrays.asList("check 200", "finished 0"), heard);
        assertEquals(1, host.started.size());
    }
}
