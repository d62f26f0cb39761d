/*
 * Ends the account session on the device and sends a fire-and-forget POST to the oauth-out
 * endpoint with the device id and the user's state token. logout and logoutAndNotify both clear
 * AppContext. notifyServerLogout only sends the request, and LoginManager also uses it to sign out
 * an account replaced by a switch. logoutAndNotify reads the state before clearing the session,
 * then resets AccountManager and fires the global listener's onUserAccountLogout; the listener
 * also fires when nobody was logged in.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

import java.util.HashMap;
import java.util.Map;

public class AccountLogout {
    public static final String oauthOutUrl = "https://m.4399api.com/openapiv2/oauth-out.html";

    public static void logout(UserInfo2 user) {
        // A server notice goes out only for a logged-in user, but the local session is cleared in
        // both cases.
        if (user.isLoggedIn()) {
            notifyServerLogout(user);
        }

        AppContext.getInstance().logout();
    }

    public static void notifyServerLogout(UserInfo2 user) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", user.state);
        // The request is asynchronous, so this method returns before the server answers, and a
        // failure is dropped with no retry.
        RequestBuilder.post()
                .setUrl(oauthOutUrl)
                .addBodyParams(params)
                .executeAsync(new PayCallback<Response>() {
                    @Override
                    public void onResult(Result<Response> result) {
                        // 忽略退出结果
                    }
                });
    }

    public static void logoutAndNotify(final boolean isSwitchAccount) {
        // With nobody logged in, the listener still gets the logout event so the caller's flow
        // goes on, but no server call is made and AccountManager is not reset.
        if (!AppContext.getInstance().getUserInfo().isLoggedIn()) {
            OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(isSwitchAccount);
            return;
        }

        // The session is cleared once the request has its state. The listener is called without
        // waiting for the server.
        final Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        AppContext.getInstance().logout();
        RequestBuilder.post()
                .setUrl(oauthOutUrl)
                .addBodyParams(params)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> r) {
                        // 忽略退出结果
                    }
                });

        // The listener runs last, after both AppContext and AccountManager have been cleared.
        AccountManager.logout();
        OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(isSwitchAccount);
    }
}
