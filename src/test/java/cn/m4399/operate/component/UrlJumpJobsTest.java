/*
 * Starts the host logged out, accepts the privacy prompt and grants permissions. It then taps the
 * user-agreement link in the login text and checks that the last HtmlFragment the activity holds
 * loads the agreement page.
 */
package cn.m4399.operate.component;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.support.app.HtmlFragment;

import com.synono.sdk.openapi.union.BaseSdk;
import com.synono.sdk.openapi.union.UnionSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.Host;
import standin.StandinServer;

/** Links in the SDK's texts go through UrlJumpHandler. */
@RunWith(RobolectricTestRunner.class)
public class UrlJumpJobsTest {

    /**
     * Writes a private BaseSdk field by reflection, so the UnionSdk singleton left by an earlier
     * test in the same JVM can be reset before the start; a missing field fails the test with an
     * AssertionError.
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

    @Test
    public void loginAgreementLinkOpensItsPage() {
        StandinServer.reset();
        set(UnionSdk.getInstance(), "loggingIn", false);
        set(UnionSdk.getInstance(), "userData", null);
        if (AppContext.getInstance().isLoggedIn()) {
            AppContext.getInstance().logout();
        }
        AccountManager.setLastPopupTime(0);
        Host host = new Host().start().tap("同意").permissions(true);

        host.tap("《用户协议》");

        HtmlFragment page = null;
        // The loop keeps the last HtmlFragment in the manager's list, so a page added later wins
        // over an earlier one.
        for (Fragment fragment : ((FragmentActivity) host.activity).getSupportFragmentManager().getFragments()) {
            page = fragment instanceof HtmlFragment ? (HtmlFragment) fragment : page;
        }
        assertEquals("https://m.4399api.com/agreement.html", page.entryUrl);
    }
}
