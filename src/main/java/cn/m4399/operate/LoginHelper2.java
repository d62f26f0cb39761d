/*
 * Posts the one-tap parameters to the given api asynchronously and reads the answer as UserInfo3.
 * The callback then routes it one of three ways: a failed request, the multi-account code 100001,
 * or success.
 */
package cn.m4399.operate;

import java.util.Map;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Trades a carrier's one-tap token for the user at the login api: one account ends the login
 * (code 0 to the listener), several go to the options to choose from.
 */
public final class LoginHelper2 {
    private LoginHelper2() {
    }

    public static void loginWithParams(String api, Map<String, String> params, LoginListener listener) {
        // Without options, a multi-account answer can only be reported as a result and never
        // offered as a choice.
        loginWithParams(api, params, listener, null);
    }

    public static void loginWithParams(String api, Map<String, String> params, final LoginListener listener,
                                       final LoginOptions options) {
        RequestBuilder.post()
                .setUrl(api)
                .addBodyParams(params)
                .executeAsyncAs(UserInfo3.class, new PayCallback<UserInfo3>() {
                    @Override
                    public void onResult(Result<UserInfo3> result) {
                        // Every answer is logged, including successes.
                        Logger.logError("====== 4.0 Login api: %s, %s", result.getCode(), result.getMessage());
                        if (!result.isSuccess()) {
                            // A failed request reports the result's own code and message.
                            Sdk.notifyLoginResult(listener, result.getCode(), result.getMessage());
                        } else if (result.getData().code == 100001) {
                            // Several accounts: only a login that can offer the choice goes on.
                            if (options != null) {
                                options.onItems(result.getData().phone, result.getData().accounts);
                            } else {
                                // Reports 100001 itself as the code, together with the server's
                                // message.
                                Sdk.notifyLoginResult(listener, 100001, result.getMessage());
                            }
                        } else if (listener != null) {
                            // A successful answer goes unreported when no listener was given.
                            listener.onLoginFinished(0, result.getMessage(), result.getData());
                        }
                    }
                });
    }
}
