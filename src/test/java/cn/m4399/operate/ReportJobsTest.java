/*
 * Robolectric tests that the operate SDK's crash files and error reports reach ReportRoutes on
 * StandinServer. A crash is forced by building an UpgradeDialog with a null argument. It is then
 * handed to the default uncaught-exception handler that the init installed, which writes it under
 * the SDK's main directory. newProcess is called between two starts as a restart, and the next
 * start uploads the file and deletes it. Only crashes whose stack lies in the SDK are written, and
 * a failed upload keeps the file.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.upgrade.UpgradeDialog;
import host.Host;
import standin.AccountRoutes;
import standin.OperateRoutes;
import standin.ReportRoutes;
import standin.StandinServer;

/** The operate SDK's crash and error reports reaching the stand-in's report routes. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Public so the crash tests can call it again mid-test to begin a second run.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        StandinServer.reset();
        OperateInitializer.initialized = false;
        PopupController.running = false;
        Host.newProcess();
    }

    @Test
    public void crashLeftByTheLastRunIsUploadedAtTheNextStart() throws ReflectiveOperationException {
        new Host().start();
        // The run crashes in the SDK; the crash reporter the init installed writes the crash file.
        Throwable crash = null;
        try {
            // Null as the second argument makes the constructor throw a NullPointerException whose
            // stack starts in SDK code.
            new UpgradeDialog(AppContext.getInstance().getActivity(), null);
        } catch (NullPointerException e) {
            crash = e;
        }
        // The handler is called directly, as the runtime would call it for an uncaught throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File crashDir = new File(SdkContext.getOptions().getMainDir(), "crash");
        assertEquals(1, crashDir.list().length);
        // Nothing is uploaded in the crashing run; the upload waits for the next start.
        assertTrue(ReportRoutes.crashes.isEmpty());

        newProcess();
        new Host().start();

        assertEquals(1, ReportRoutes.crashes.size());
        assertTrue(ReportRoutes.crashes.get(0).get("error_msg").contains("at cn.m4399.operate.upgrade.UpgradeDialog.<init>"));
        // An accepted upload deletes the file from the crash directory.
        assertEquals(0, crashDir.list().length);
    }

    @Test
    public void loginPageOutOfReachIsReportedForBothAddresses() throws JSONException {
        // A 404 for the login page makes the web login check both the main and the backup address,
        // and each failure is reported once, main first.
        StandinServer.fail(AccountRoutes.LOGIN_PAGE, 404);
        new Host().start().tap("同意").permissions(true).tap("同意并登录");

        assertEquals(2, ReportRoutes.errors.size());
        Map<String, String> main = ReportRoutes.errors.get(0);
        assertEquals("login.web.validate_main", main.get("action"));
        JSONObject detail = new JSONObject(main.get("detail"));
        assertTrue(detail.getString("entry").startsWith("https://m.4399api.com" + AccountRoutes.LOGIN_PAGE));
        assertEquals("login.web.validate_backup", ReportRoutes.errors.get(1).get("action"));
    }

    @Test
    public void onlyTheSdksCrashesAreKeptUntilTheServerTakesThem() throws ReflectiveOperationException {
        new Host().start();
        Throwable gameCrash = new IllegalStateException("the game's own");
        // A stack whose only frame is in the game's activity marks the crash as the game's own,
        // which is never written.
        gameCrash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.synono.cqsrc.AppActivity", "onCreate", "AppActivity.java", 1)});
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), gameCrash);
        File crashDir = new File(SdkContext.getOptions().getMainDir(), "crash");
        assertEquals(0, crashDir.list().length);
        Throwable sdkCrash = null;
        try {
            new UpgradeDialog(AppContext.getInstance().getActivity(), null);
        } catch (NullPointerException e) {
            sdkCrash = e;
        }
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), sdkCrash);

        newProcess();
        // The upload fails with 500, so the SDK's crash file stays for a later start.
        StandinServer.fail(OperateRoutes.REPORT_CRASH, 500);
        new Host().start();

        // One file: only the SDK's crash, since the game's was never written.
        assertEquals(1, crashDir.list().length);
    }
}
