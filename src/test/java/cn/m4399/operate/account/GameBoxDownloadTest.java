package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PopupController;
import host.Host;
import standin.StandinServer;

/** The game box download the 4399 login page offers. */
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
        LoginWebFragment.WechatSupport page = (LoginWebFragment.WechatSupport) host.pageInterface("javaWechatLoginSupport");
        String url = AppContext.getInstance().getPopwindowConfig().gamestoreApkDownloadUrl;
        assertEquals(1, page.getUrlStatus(url));

        page.startDownloadGameBox();
        host.settle();

        assertEquals(1, host.started.size());
        assertEquals("content://com.jygame.dlhj.m4399.operate.FileProvider/operate_download/gamecenter.apk",
                host.started.get(0).getData().toString());
        assertEquals(8, page.getUrlStatus(url));
    }
}
