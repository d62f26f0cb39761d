/*
 * Robolectric tests of the game-box download from two entries: the login page's
 * javaWechatLoginSupport interface and the tip that UpdateDialogs shows. Both follow the download
 * until its installer intent is started. They read the URL's status through getUrlStatus and count
 * the started intents that Host records. Each test begins as a new process, with StandinServer and
 * the static init flags reset.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PopupController;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UpdateDialogs;
import host.Host;
import standin.StandinServer;

/** The game box download the 4399 login page and the SDK's tips (UpdateDialogs) offer. */
@RunWith(RobolectricTestRunner.class)
public class GameBoxDownloadTest {

    @Before
    public void newProcess() throws ReflectiveOperationException {
        StandinServer.reset();
        OperateInitializer.initialized = false;
        PopupController.running = false;
        Host.newProcess();
    }

    @Test
    public void loginPageDownloadsTheGameBoxAndStartsItsInstaller() {
        Host host = new Host().start().tap("同意").permissions(true).tap("同意并登录");
        // The page's interface object is fetched by the name the login page registers it under.
        LoginWebFragment.WechatSupport page = (LoginWebFragment.WechatSupport) host.pageInterface("javaWechatLoginSupport");
        String url = AppContext.getInstance().getPopwindowConfig().gamestoreApkDownloadUrl;
        assertEquals(1, page.getUrlStatus(url));

        page.startDownloadGameBox();
        // settle lets the download finish and the installer start before the intents are counted.
        host.settle();

        assertEquals(1, host.started.size());
        assertEquals("content://com.jygame.dlhj.m4399.operate.FileProvider/operate_download/gamecenter.apk",
                host.started.get(0).getData().toString());
        assertEquals(8, page.getUrlStatus(url));
    }

    /** The tip asks first; once the package is downloaded, the next tip installs it at once. */
    @Test
    public void tipDownloadsTheGameBoxThenInstallsTheDownloadedOne() {
        Host host = new Host().start();
        UpdateDialogs.showTipRes(host.activity, ResUtils.string("m4399_ope_index_switch_account_msg"));
        host.settle();
        String tip = Host.describe(host.dialogs().get(0).getWindow().getDecorView());
        assertEquals("提示 | [切换账号需要安装《" + AppContext.getInstance().getConfig().name + "》游戏盒] | [取消] | [下载]", tip);

        host.tap("下载");
        // The first tap starts the download, which counts as one started intent.
        assertEquals(1, host.started.size());

        UpdateDialogs.showTipRes(host.activity, ResUtils.string("m4399_ope_index_switch_account_msg"));
        host.settle();
        // The package is already downloaded, so the second tip starts the installer without
        // asking, and the toast reports the finished download.
        assertEquals(2, host.started.size());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }
}
