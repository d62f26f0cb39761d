/*
 * Drives the game through first login, repeat login, auto-login, declined agreement, logout,
 * SDK-side account switch, activation and account sync. Each test starts the program through Host,
 * taps the SDK's screens and sends key messages as the script would. It then checks the operate
 * SDK's user, the union SDK's login flag and the last reply sent to the script. startAndInit puts
 * the singletons back to a signed-out start before each test, and logOut sends key 1004 after each
 * one, so tests do not see each other's logins.
 */
package com.synono.cqsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.UserInfoManager;
import cn.m4399.operate.account.AccountManager;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import java.lang.reflect.Field;

import host.Host;
import standin.AccountRoutes;
import standin.AntiRoutes;
import standin.StandinServer;

/** Login, logout and account switch through the operate SDK, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // hero42 has a real name: the anti-addiction heartbeat after the login asks for nothing.
        AntiRoutes.idNumbers.put("hero42", "110101199003071233");
        // A new process. The SDKs are singletons the JVM keeps between tests (an earlier test may
        // have left a login under way): put back what a process starts with.
        set(UnionSdk.getInstance(), "loggingIn", false);
        set(UnionSdk.getInstance(), "userData", null);
        // Ends any session an earlier test left in the operate SDK, so this test's first login
        // goes through the login pages rather than a kept user.
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        // Zero is the value a new process starts with, so timing left by an earlier test cannot
        // change what the next login shows.
        AccountManager.setLastPopupTime(0);
        // Init ends in the login (SdkGlobalCallback calls onLoginMgr): the login agreement shows.
        host = new Host().start().tap("同意").permissions(true);
        // Drops the replies init sent (the two agreement links StartChainTest checks), so
        // lastReply and get(0) below see only what each test's own steps produced.
        host.replies().clear();
    }

    /** Logs out through the game, so the next test's process starts signed out (the SDKs are singletons). */
    @After
    public void logOut() {
        // Key 1004 is the game's logout message; logoutEndsTheSession shows the script gets key
        // 1004 back.
        host.script("{\"key\":1004}");
    }

    /**
     * The fields are declared on BaseSdk, not on UnionSdk, so the lookup goes through
     * BaseSdk.class; a missing field fails the test rather than being skipped.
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

    private String lastReply() {
        // With no reply at all, get(-1) throws and the test fails, which is the wanted outcome
        // where a reply is expected.
        return host.replies().get(host.replies().size() - 1);
    }

    /** The game's login reply for the user the operate SDK holds now. */
    private static String loginReply() {
        // Read when called, so it must come after the login that set the user; the reply's value
        // is a fixed prefix followed by that uid, with platform 2021.
        String uid = AppContext.getInstance().getUserInfo().uid;
        return "cc.jsbcb.onBridgeRecv('{\"key\":1000,\"value\":\"4399_" + uid + "\",\"platform\":2021}')";
    }

    @Test
    public void firstLoginThroughAgreementAndWebPage() {
        host.tap("同意并登录").webLogin("hero42");

        // The launcher has handed over to the game activity, and the last reply is the login for
        // hero42's uid.
        assertTrue(host.activity instanceof AppActivity);
        assertEquals("hero42", AppContext.getInstance().getUserInfo().username);
        assertEquals(loginReply(), lastReply());
    }

    @Test
    public void alreadyLoggedInRepliesAtOnce() {
        host.tap("同意并登录").webLogin("hero42");
        host.replies().clear();

        // A second login request while signed in must be answered at once from the held user, with
        // no dialog put up.
        host.script("{\"key\":1000}");
        assertEquals(loginReply(), host.replies().get(0));
        assertTrue(host.dialogs().isEmpty());
    }

    @Test
    public void autoLoginWithTheSavedState() throws InterruptedException {
        host.tap("同意并登录").webLogin("hero42");
        String reply = lastReply();
        String state = AppContext.getInstance().getUserInfo().state;
        // The login state is saved in shared preferences under KEY_USER; that saved copy is what
        // the restarted game logs in with below.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(UserInfoManager.PREFS, 0)
                .getString(UserInfoManager.KEY_USER, "").contains(state));
        // The game starts again: the union SDK has no user in memory, the operate SDK has the saved one.
        set(UnionSdk.getInstance(), "userData", null);
        // Only the union SDK's user is cleared, which mimics a restart: the operate SDK's login
        // and its saved preferences stay.
        AccountManager.setLastPopupTime(0);
        // Later than the 3 s in which the SDK answers a login with the user just signed in.
        Thread.sleep(3000);
        // Cleared so the check below sees only screens shown by this second login.
        host.screens.clear();

        host.script("{\"key\":1000}").tap("同意并登录");

        // The same reply as the first login and no OperateActivity shown means the saved state was
        // used and no login page opened.
        assertEquals(reply, lastReply());
        assertFalse(host.screens.contains("OperateActivity"));
    }

    @Test
    public void declinedAgreementEndsTheLoginAsFailed() {
        host.tap("不同意");
        assertTrue(host.replies().isEmpty());
        // Declining the login agreement ends the login with code 24 in the init log, and no reply
        // reaches the script.
        assertTrue(ShadowLog.getLogsForTag("JingYSdkInit").stream().anyMatch(l -> l.msg.contains("登录失败：code：24")));
    }

    @Test
    public void logoutEndsTheSession() {
        host.tap("同意并登录").webLogin("hero42");
        UserInfo2 user = AppContext.getInstance().getUserInfo();
        host.replies().clear();

        host.script("{\"key\":1004}");

        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1004}')", lastReply());
        assertFalse(JYSDK.getInstance().isLogined());
        // After logout the server no longer reports the session's state as issued for that uid.
        assertFalse(AccountRoutes.issued(user.uid, user.state));
    }

    @Test
    public void switchingAccountFromTheSdkLogsOut() {
        host.tap("同意并登录").webLogin("hero42");
        host.replies().clear();

        // switching is the SDK's own account-switch entry; settle lets the resulting logout reach
        // the script as key 1004.
        UnionSdk.getInstance().switching();
        host.settle();

        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1004}')", lastReply());
        assertFalse(JYSDK.getInstance().isLogined());
    }

    @Test
    public void newAccountIsActivatedWithItsCode() {
        // With activation on, the login stops at an activation dialog and nothing is replied until
        // the code is entered.
        AccountRoutes.activation = true;
        host.tap("同意并登录").webLogin("hero42");
        assertTrue(host.replies().isEmpty());

        String code = AccountRoutes.activationCode(AppContext.getInstance().getUserInfo().state);
        // The input is found by its resource name; getIdentifier gives 0 for an unknown name, and
        // the lookup then finds no view.
        int input = host.activity.getResources().getIdentifier("m4399_ope_id_edt_input_code", "id", host.activity.getPackageName());
        ((EditText) host.dialogs().get(0).findViewById(input)).setText(code);
        host.tap("激活").settle();

        assertTrue(AppContext.getInstance().getUserInfo().activated);
        assertEquals(loginReply(), lastReply());
    }

    @Test
    public void accountSyncAskedByTheServerRunsBeforeTheLogin() {
        // With sync on, an account-sync dialog naming hero42 shows before any login reply; tapping
        // 同步 lets the login complete.
        AccountRoutes.sync = true;
        host.tap("同意并登录").webLogin("hero42");
        assertTrue(Host.describe(host.dialogs().get(0).getWindow().getDecorView()).contains("账号：hero42"));
        assertTrue(host.replies().isEmpty());

        host.tap("同步").settle();

        assertEquals(loginReply(), lastReply());
    }
}
