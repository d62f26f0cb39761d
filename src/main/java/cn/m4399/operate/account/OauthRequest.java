/*
 * Wraps the network calls of the login flow. It posts to the oauth endpoint, either with a saved
 * user's state or with the username history for a login page, trades a refresh token, and probes
 * login page URLs with HEAD requests. Each call is asynchronous and answers through the
 * PayCallback it is given. Failures other than network errors in requestOauthPage, and every
 * failed URL probe, are reported through ErrorReport.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class OauthRequest {
    public static final String oauthUrl = "https://m.4399api.com/openapiv2/oauth.html";

    /**
     * Sends only the device and state; the parsed OauthModel goes straight to callback, with no
     * error report.
     */
    public void requestOauth(UserInfo2 user, final PayCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", user.state);
        RequestBuilder.post()
                .setUrl(oauthUrl)
                .addBodyParams(params)
                .executeAsyncAs(OauthModel.class, callback);
    }

    public void validateLoginUrls(final String urlMain, final String urlBackup,
                                  final PayCallback<String> callback) {
        // 先检查主登录地址是否可用，不可用时再检查备用地址，都不可用则返回错误
        checkUrl("login.web.validate_main", urlMain, new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> r) {
                // URL is available.
                if (r.isSuccess()) {
                    callback.onResult(new Result<>(Result.SUCCESS, urlMain));
                } else {
                    // The backup is probed only after the main URL fails, so at most two HEAD
                    // requests run, one after the other. When both fail the caller gets code 23
                    // with the URL error string.
                    checkUrl("login.web.validate_backup", urlBackup, new PayCallback<Void>() {
                        @Override
                        public void onResult(Result<Void> backupResult) {
                            // fallback URL is available.
                            if (backupResult.isSuccess()) {
                                callback.onResult(new Result<>(Result.SUCCESS, urlBackup));
                            } else {
                                // Both failed
                                callback.onResult(new Result<>(
                                        23,
                                        false,
                                        ResUtils.stringId("m4399_ope_account_url_error")));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * With autologin true the current user's state is added; switchUser passes false, so then only
     * the device, the username history and top_bar set to 1 are sent.
     */
    public void requestOauthPage(boolean autologin, final PayCallback<OauthModel> callback) {
        AppContext context = AppContext.getInstance();
        final Map<String, String> params = new HashMap<>();
        params.put("device", context.getDevice());
        params.put("usernames", HistoryAccounts.getHistoryAccounts());
        if (autologin) {
            params.put("state", context.getUserInfo().state);
        }
        params.put("top_bar", "1");

        RequestBuilder.post()
                .setUrl(oauthUrl)
                .addBodyParams(params)
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> r) {
                        // Network errors are not reported; the caller's callback runs after the
                        // report in either case.
                        if (!r.isSuccess() && !r.isNetworkError()) {
                            new ErrorReport()
                                    .setAction("login.web.request_url")
                                    .setStatusCode(r.getCode())
                                    .setErrorResponse(r.getMessage())
                                    .setParams(params)
                                    .report();
                        }

                        callback.onResult(r);
                    }
                });
    }

    /**
     * Probes the URL with a HEAD request parsed as AuthResponse and reduces the outcome to SUCCESS
     * or FAILED. A failure is reported under the given reason along with the URL, status code and
     * message.
     */
    public void checkUrl(final String reason, final String url,
                        final PayCallback<Void> callback) {
        RequestBuilder.head()
                .setUrl(url)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> r) {
                        if (r.isSuccess()) {
                            callback.onResult(Result.SUCCESS);
                        } else {
                            new ErrorReport().setAction(reason)
                                    .setEntry(url)
                                    .setStatusCode(r.getCode())
                                    .setErrorResponse(r.getMessage())
                                    .report();
                            callback.onResult(Result.FAILED);
                        }
                    }
                });
    }

    /** Trades a refresh token (game box or one-tap login) for the oauth answer. */
    public void refreshLogin(String refreshToken, String uid, PayCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        params.put("uid", uid);
        params.put("device", AppContext.getInstance().getDevice());
        // Posts to LoginRelay.REFRESH_TOKEN_URL instead of the oauth endpoint, but parses the
        // answer as the same OauthModel, so LoginManager.onOauthResult can handle it.
        RequestBuilder.post()
                .setUrl(LoginRelay.REFRESH_TOKEN_URL)
                .addBodyParams(params)
                .executeAsyncAs(OauthModel.class, callback);
    }
}
