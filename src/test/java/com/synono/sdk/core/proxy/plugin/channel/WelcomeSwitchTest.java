/*
 * Checks that tapping 切换账号 on the welcome shown right after a login, before it closes, drops that
 * login and lets another account sign in. Setup matches LoginJobsTest: the server is reset, the
 * union SDK's login fields and the operate SDK's session go back to a new process's state, init is
 * agreed to and permitted, and init replies are cleared. Each test ends with a logout message.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.account.AccountManager;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.Host;
import standin.StandinServer;

/** The welcome's 切换账号, tapped before the welcome ends, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSwitchTest {
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // A new process: the SDKs are singletons the JVM keeps between tests.
        set("loggingIn", false);
        set("userData", null);
        // Ends a session an earlier test left, so the first login goes through the login pages.
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        AccountManager.setLastPopupTime(0);
        host = new Host().start().tap("同意").permissions(true);
        host.replies().clear();
    }

    @After
    public void logOut() {
        host.script("{\"key\":1004}");
    }

    /**
     * Same reflective write as in LoginJobsTest, always on the UnionSdk instance; a missing field
     * fails the test.
     */
    private static void set(String field, Object value) {
        try {
            Field f = BaseSdk.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(UnionSdk.getInstance(), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void switchFromTheWelcomeEndsThatLoginAndLogsInAnother() {
        // tapWhenShown is armed before webLogin, so Host taps 切换账号 within the settle that shows
        // the welcome, before program time moves on and the welcome ends.
        host.tap("同意并登录").tapWhenShown("切换账号").webLogin("hero42");

        assertFalse(JYSDK.getInstance().isLogined());
        // The switch reaches the script only as a logout, key 1004, and no key 1000 login reply is
        // sent for hero42.
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1004}')", host.replies().get(0));
        assertTrue(host.replies().stream().noneMatch(r -> r.contains("\"key\":1000")));

        host.tap("同意并登录").webLogin("hero43");

        // The second account's login is the one that completes and is replied.
        assertEquals("hero43", AppContext.getInstance().getUserInfo().username);
        String uid = AppContext.getInstance().getUserInfo().uid;
        assertEquals("cc.jsbcb.onBridgeRecv('{\"key\":1000,\"value\":\"4399_" + uid + "\",\"platform\":2021}')",
                host.replies().get(host.replies().size() - 1));
    }
}
