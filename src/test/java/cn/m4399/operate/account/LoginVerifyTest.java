/*
 * Robolectric tests of the verification the server can require during a web login, chosen by
 * CaptchaRoutes.ask: a sliding block captcha or an SMS code. startAndInit clears the SDK
 * singletons, starts the game up to the login agreement and empties the replies, so a test sees
 * only what its own login sends back to the game. A login counts as done when the last reply
 * equals loginReply. blockCaptcha and find dig the BlockVerifyLayout out of the front dialog's
 * view tree.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.account.verify.BlockVerifyLayout;

import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import host.Host;
import standin.CaptchaRoutes;
import standin.StandinServer;

/** The login's verification (block captcha, SMS) asked by the server, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginVerifyTest {
    private Host host;

    @Before
    public void startAndInit() {
        StandinServer.reset();
        // A new process: the SDKs are singletons the JVM keeps between tests.
        set("loggingIn", false);
        set("userData", null);
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        AccountManager.setLastPopupTime(0);
        host = new Host().start().tap("同意").permissions(true);
        // The start's own replies are dropped, so an empty list later means no login reply reached
        // the game.
        host.replies().clear();
    }

    @After
    public void logOut() {
        // Logs out over the bridge, so the next test starts logged out.
        host.script("{\"key\":1004}");
    }

    private static void set(String field, Object value) {
        try {
            Field f = BaseSdk.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(UnionSdk.getInstance(), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String lastReply() {
        // Gives an empty string when no reply came, so assertEquals fails with a readable
        // difference rather than an exception.
        return host.replies().isEmpty() ? "" : host.replies().get(host.replies().size() - 1);
    }

    private static String loginReply() {
        String uid = AppContext.getInstance().getUserInfo().uid;
        // Built from the current user's uid, so it matches only once the login has stored the
        // user.
        return "cc.jsbcb.onBridgeRecv('{\"key\":1000,\"value\":\"4399_" + uid + "\",\"platform\":2021}')";
    }

    private BlockVerifyLayout blockCaptcha() {
        return find(host.dialogs().get(0).getWindow().getDecorView(), BlockVerifyLayout.class);
    }

    /**
     * Depth-first search of the view tree, the root included, returning the first view of the
     * type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition stops at once for views that are not groups, so a leaf ends the
        // search down its branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void blockCaptchaSlidOntoItsGapLogsIn() {
        CaptchaRoutes.ask = "block";
        host.tap("同意并登录").webLogin("hero42");
        // No reply yet: the captcha holds the login back.
        assertTrue(host.replies().isEmpty());

        // CaptchaRoutes gives the gap position for the captcha id the layout shows, so the slide
        // lands on it.
        host.slide(CaptchaRoutes.gap(blockCaptcha().container.blocks.captchaId));

        assertEquals("hero42", AppContext.getInstance().getUserInfo().username);
        assertEquals(loginReply(), lastReply());
    }

    @Test
    public void wrongSlideOffersTheRefreshAndTheNewCaptchaPasses() {
        CaptchaRoutes.ask = "block";
        host.tap("同意并登录").webLogin("hero42");
        BlockVerifyLayout layout = blockCaptcha();
        String first = layout.container.blocks.captchaId;
        int gap = CaptchaRoutes.gap(first);

        // 80 off the gap, lower when the gap is past 300 and higher otherwise: a gap at 350 is
        // tried at 270, and one at 100 at 180.
        host.slide(gap > 300 ? gap - 80 : gap + 80);
        assertTrue(host.replies().isEmpty());
        // A failed slide enables the refresh view.
        assertTrue(layout.refreshView.isEnabled());

        layout.refreshView.performClick();
        // settle lets the new captcha load into the same layout.
        host.settle();
        String second = layout.container.blocks.captchaId;
        // A refresh brings a new captcha id with its own gap.
        assertNotEquals(first, second);
        host.slide(CaptchaRoutes.gap(second));

        assertEquals(loginReply(), lastReply());
    }

    @Test
    public void smsCodeSentToThePhoneLogsIn() {
        CaptchaRoutes.ask = "sms";
        host.tap("同意并登录").webLogin("hero42");
        host.type("手机号", "13800138000").tap("获取验证码");
        // Requesting the code first asks for the image code; only after it is confirmed is an SMS
        // code issued for the number.
        host.type("图形验证码", CaptchaRoutes.imageCode()).tap("确定");

        host.type("验证码", CaptchaRoutes.smsCode("13800138000")).tap("确定");

        assertEquals(loginReply(), lastReply());
    }

    @Test
    public void emptySmsCodeGetsTheCodesMessage() {
        CaptchaRoutes.ask = "sms";
        host.tap("同意并登录").webLogin("hero42");
        host.type("手机号", "13800138000");

        // Confirming with no SMS code typed stops at the toast, and no login reply follows.
        host.tap("确定");

        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(host.replies().isEmpty());
    }
}
