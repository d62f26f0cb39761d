package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.m4399.operate.upgrade.UpgradeDialog;
import host.Host;
import standin.ReportRoutes;
import standin.StandinServer;

/** The operate SDK's crash and error reports reaching the stand-in's report routes. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Before
    public void newProcess() {
        StandinServer.reset();
        OperateInitializer.initialized = false;
        PopupController.running = false;
        // SdkContext keeps its options for the process: a new process sets them up again.
        SdkContext.options = null;
    }

    @Test
    public void crashLeftByTheLastRunIsUploadedAtTheNextStart() {
        new Host().start();
        // The run crashes in the SDK; the crash reporter the init installed writes the crash file.
        Throwable crash = null;
        try {
            new UpgradeDialog(AppContext.getInstance().getActivity(), null);
        } catch (NullPointerException e) {
            crash = e;
        }
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File crashDir = new File(SdkContext.getOptions().getMainDir(), "crash");
        assertEquals(1, crashDir.list().length);
        assertTrue(ReportRoutes.crashes.isEmpty());

        newProcess();
        new Host().start();

        assertEquals(1, ReportRoutes.crashes.size());
        assertTrue(ReportRoutes.crashes.get(0).get("error_msg").contains("at cn.m4399.operate.upgrade.UpgradeDialog.<init>"));
        assertEquals(0, crashDir.list().length);
    }
}
