/*
 * Drives the SDK from a fresh process through a web login as hero42, then works through the user
 * center: VIP info editing and its checks, the logout row, phone binding and its listener results,
 * customer service and feedback pages, and the report-violation and link dialogs. Taps and JS
 * calls on the shared Host move the UI, and assertions read dialogs, fragments, toasts and bridge
 * replies. PersonRoutes holds the saved VIP data and bound phones, which tests seed or inspect.
 * Every test ends by sending bridge message 1004.
 */
package cn.m4399.operate.extension.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenterFacade;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.PopupController;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.FeedbackFragment;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.support.app.HtmlFragment;

import com.synono.cqsrc.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import host.Host;
import standin.AntiRoutes;
import standin.PersonRoutes;
import standin.StandinServer;

/** Personal settings, bind phone, customer service, complaints and report violation, after a login from the start. */
@RunWith(RobolectricTestRunner.class)
public class PersonJobsTest {
    private Host host;

    @Before
    public void loginFromTheStart() throws ReflectiveOperationException {
        StandinServer.reset();
        // hero42 has a real name: the anti-addiction heartbeat after the login asks for nothing.
        AntiRoutes.idNumbers.put("hero42", "110101199003071233");
        // A new process: the SDKs are singletons the JVM keeps between tests (an earlier test's
        // download directory, holding the game box it downloaded, among them).
        OperateInitializer.initialized = false;
        PopupController.running = false;
        Host.newProcess();
        // The chain accepts the privacy prompt, grants permissions, accepts the login prompt and
        // logs in on the web page as hero42; each step returns the same Host.
        host = new Host().start().tap("同意").permissions(true).tap("同意并登录").webLogin("hero42");
    }

    @After
    public void logOut() {
        // Sends the 1004 message, the same one the logout-row test shows the SDK replying with
        // when the user logs out.
        host.script("{\"key\":1004}");
    }

    /**
     * Reads the first open dialog's view tree as a ' | '-joined text; the VIP info assertion shows
     * its form, with some items in brackets.
     */
    private String front() {
        return Host.describe(host.dialogs().get(0).getWindow().getDecorView());
    }

    /** User center -> personal settings -> VIP info. */
    private Host openVipInfo() {
        // The ball opens the user center, and the JS call runs its personal-settings handler,
        // which opens the settings with the VIP info row.
        host.tap("BallView").js("personalCenter.personalSettingClick()");
        return host.tap("VIP资料");
    }

    @Test
    public void vipInfoEditedAndSavedShowsAgain() {
        openVipInfo().type("请输入姓名", "张三").date("请选择生日", "1990-05-17")
                .type("请输入QQ号", "12345").type("请输入手机号", "13800000000").tap("提交");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Reopening the form after the submit must show the values just saved, so a form that
        // drops them fails here.
        host.tap("VIP资料");
        assertEquals("VIP资料 | [提交] | hero42（" + AppContext.getInstance().getUserInfo().uid
                + "） | 姓名 | [张三] | 生日 | [1990-05-17] | QQ | [12345] | 手机 | [13800000000]", front());
    }

    @Test
    public void logoutRowLogsTheUserOutOfTheGame() {
        host.tap("BallView").js("personalCenter.personalSettingClick()");
        // Clearing the replies first leaves only what the logout sends, so the assertion compares
        // the whole list.
        host.replies().clear();
        host.tap("退出登录").tap("确定");

        assertEquals("[cc.jsbcb.onBridgeRecv('{\"key\":1004}')]", host.replies().toString());
        assertFalse(AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void refusedInputAndShortPhoneSendNothing() {
        // A '#' in the QQ field is refused with a toast as soon as it is typed.
        openVipInfo().type("请输入QQ号", "12345#");
        assertEquals("QQ号只能包含数字、字母和@", ShadowToast.getTextOfLatestToast());

        // A seven-digit phone number fails its check on submit: the form stays in front and
        // PersonRoutes holds nothing saved for the user.
        host.date("请选择生日", "1990-05-17").type("请输入QQ号", "12345").type("请输入手机号", "1380000").tap("提交");

        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(front().startsWith("VIP资料"));
        assertNull(PersonRoutes.saved(AppContext.getInstance().getUserInfo().uid));
    }

    /** What the bind listener heard: result code and message. */
    private final java.util.List<String> bindResults = new java.util.ArrayList<>();

    private void bindPhone() {
        // Every listener call appends 'code message' to bindResults; settle follows, so screens
        // and results are read only after the call's work has run.
        OperateCenterFacade.bindPhone(host.activity, (code, msg) -> bindResults.add(code + " " + msg));
        host.settle();
    }

    @Test
    public void bindPhoneThroughTheBindPage() {
        bindPhone();
        assertEquals("OperateActivity", host.screens.get(host.screens.size() - 1));

        // The page's JS callback reports code 1 with the number; the bind page then closes,
        // leaving the game's AppActivity in front.
        host.js("bindPhoneCallback.onResult(1,13800000000)");

        assertEquals("[1 13800000000]", bindResults.toString());
        assertTrue(host.activity instanceof AppActivity);
    }

    @Test
    public void leavingTheBindPageReportsItCancelled() {
        bindPhone();
        // Backing out of the bind page without a result reports -2 with a cancel message.
        host.back();
        assertEquals("[-2 已取消绑定]", bindResults.toString());
    }

    @Test
    public void alreadyBoundPhoneAnswersAtOnce() {
        // With a phone already stored for the uid, the SDK answers code 1 at once and the game's
        // activity stays in front.
        PersonRoutes.phones.put(AppContext.getInstance().getUserInfo().uid, "13800000000");
        bindPhone();
        assertEquals("[1 已绑定手机]", bindResults.toString());
        assertTrue(host.activity instanceof AppActivity);
    }

    /** The page fragment the activity in front shows. */
    private HtmlFragment page() {
        // Returns the first HtmlFragment, or null once the activity holds none, as after a
        // feedback commit closes it.
        for (Fragment fragment : ((FragmentActivity) host.activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HtmlFragment) {
                return (HtmlFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void customerServiceThenFeedbackFromTheUserCenter() {
        host.tap("BallView").js("personalCenter.serviceClick()");
        assertTrue(page() instanceof CustomerServiceFragment);
        // The customer-service page loads the URL from the init config.
        assertEquals(AppContext.getInstance().getConfig().customerServiceUrl, page().entryUrl);

        host.js("android.startFeedback()");
        assertTrue(page() instanceof FeedbackFragment);
        assertEquals("我要吐槽", page().getTitle());
        // The feedback page's URL carries the logged-in uid.
        assertTrue(page().entryUrl.contains("/complaintAdd.html?uid=" + AppContext.getInstance().getUserInfo().uid));

        host.js("CommitComplaintsSuccess.onCommitSuccess()");
        assertNull(page());
    }

    @Test
    public void reportViolationFromOpenExtension() {
        // The extra map is handed to the report page: its arg() JSON holds role_id r42 and the
        // user's state.
        OperateCenterFacade.openExtension(host.activity, Collections.singletonMap("role_id", "r42"));
        host.settle();
        ReportViolationDialog report = (ReportViolationDialog) host.dialogs().get(0);
        assertTrue(shadowOf(report.webView.webView).getLastLoadedUrl().contains("/complaint.html?uid="));
        String arg = String.valueOf(host.js("reportViolationNatives.arg()"));
        assertTrue(arg.contains("\"role_id\":\"r42\"") && arg.contains(AppContext.getInstance().getUserInfo().state));

        host.js("CommitComplaintsSuccess.onCommitSuccess()");
        assertFalse(report.isShowing());
    }

    @Test
    public void userCenterLinksOpenTheirPagesAndSwitchAccountNeedsTheGameBox() {
        // Any URL works here, as the link dialog loads exactly the URL it is given.
        String page = "https://m.sdk-api.example/openapiv2/page/activity.html";
        host.tap("BallView").js("personalCenter.alHtmlClick({\"name\":\"活动\",\"url\":\"" + page + "\"})");
        UserCenterHtmlDialog link = (UserCenterHtmlDialog) host.dialogs().get(0);
        assertEquals(page, shadowOf(link.webView.webView).getLastLoadedUrl());

        // The same click with isReportViolationType set opens a ReportViolationDialog instead of a
        // link dialog.
        host.back().js("personalCenter.alHtmlClick({\"name\":\"举报\",\"url\":\"" + page + "\",\"isReportViolationType\":true})");
        assertTrue(host.dialogs().get(0) instanceof ReportViolationDialog);

        // With no game box at hand, switching account shows a prompt naming it, and the user stays
        // logged in.
        host.back().js("personalCenter.switchAccount()");
        assertTrue(front().contains("游戏盒"));
        assertTrue(AppContext.getInstance().isLoggedIn());
    }
}
