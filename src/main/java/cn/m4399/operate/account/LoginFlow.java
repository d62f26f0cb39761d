/*
 * Support for quick login starts at checkThirdLoginSwitch, which asks the label endpoint whether
 * the feature is on and only then initialises the Sdk and asks it whether quick login can run; the
 * caller learns the outcome through its own callback. In this class the Sdk is initialised only
 * inside initQuickLogin. showLoginDialog then hands control to Sdk.startLogin. A returned token
 * moves through requestRefreshLogin, handleLoginResult and verifyAndRefresh, which can repeat the
 * captcha step until the server stops asking for it or a step fails. Only failures of the two
 * refresh requests pass through finishLogin for error reporting.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.ConfigInfo;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.AuthListener;
import cn.m4399.operate.InitConfig;
import cn.m4399.operate.LabelSource;
import cn.m4399.operate.Logger;
import cn.m4399.operate.LoginListener;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.UserInfo3;
import cn.m4399.operate.Registry;
import cn.m4399.operate.RequestOptions;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.account.verify.VerifyDialogFactory;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the one-tap login flow: checks a server switch, initialises the quick-login library,
 * shows its dialog and turns the returned token into a session through the refresh endpoint,
 * running a captcha step whenever the server asks for one. Every outcome ends in a single deliver
 * call on LoginManager.onOauthResult.
 */
public class LoginFlow {
    /**
     * Endpoint for the feature-switch query in checkThirdLoginSwitch; the "key" body field names
     * which switch is read.
     */
    public static final String LABEL_INDEX_URL = "https://sdk-gateway.example/openapiv2/label-index.html";
    /**
     * Used only for the captcha retry in verifyAndRefresh; the first refresh goes through
     * OauthRequest.refreshLogin instead.
     */
    public static final String REFRESH_URL = "https://sdk-gateway.example/openapiv2/oauth-getinfobyrefresh.html";

    public final int defaultCode = 102;

    /**
     * Succeeds only when the request succeeds and the returned JSON has func_switch equal to 1. A
     * missing or non-numeric field reads as 0 under optInt, so it counts as off. When the switch
     * is off the Sdk is never initialised and the callback gets Result.FAILED at once.
     */
    public void checkThirdLoginSwitch(final PayCallback<Void> callback) {
        // Check whether we can show third logins.
        Map<String, String> params = new HashMap<>();
        // The server is sent the current user's state and device id along with the switch key.
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("device", AppContext.getInstance().getDeviceId());
        params.put("key", "sdk_third_login_swith");
        RequestBuilder.<AuthResponse>post().setUrl(LABEL_INDEX_URL).addBodyParams(params)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // The && short-circuits, so getData() is read only after isSuccess() is
                        // true.
                        if (result.isSuccess() && result.getData().getJson().optInt("func_switch") == 1) {
                            initQuickLogin(callback);
                        } else {
                            callback.onResult(new Result<Void>(Result.FAILED));
                        }
                    }
                });
    }

    /**
     * The init callback's code is only logged: the support check through Sdk.login runs whether or
     * not init reported success. The check code becomes the Result code, and success means exactly
     * 0. For example, a check of 0 gives Result(0, true, message), and any other value gives a
     * failure carrying that value.
     */
    private void initQuickLogin(final PayCallback<Void> callback) {
        Sdk.getInstance().init(
                new RequestOptions().setCancelable(false)
                        .setContext(SdkContext.getAppContext()),
                new InitConfig().setAppKey(
                        AppContext.getInstance().getOperateConfig().gameClientId
                ),
                new AuthListener() {
                    @Override
                    public void onResult(final long code, final String message) {
                        Logger.debug("QuickLogin init: " + code + ", " + message);
                        Sdk.getInstance().login(new AuthListener() {
                            @Override
                            public void onResult(long check, String message) {
                                Logger.debug("QuickLogin canSupport?:" + check);
                                // The (int) cast keeps only the low 32 bits of the long, so a code
                                // outside the int range would arrive altered.
                                callback.onResult(new Result<>((int) check, check == 0, message));
                            }
                        });
                    }
                }
        );

    }

    /**
     * Both click listeners are passed on unchanged through buildDialogButtons to the Sdk's labels.
     * The login listener gives a nonzero code one of two auth codes, and a cancelled item dialog
     * reports code 18.
     */
    public void showLoginDialog(final Activity activity, View.OnClickListener onClickForOtherLogins,
                                 View.OnClickListener onClickForAccountLogin) {
        Sdk.getInstance().startLogin(activity, new LoginListener() {
                    @Override
                    public void onLoginFinished(long code, String message, UserInfo3 loginInfo) {
                        if (code == 0) {
                            // loginInfo is read only on code 0; on failure it is not touched.
                            requestRefreshLogin(activity, loginInfo.getRefreshToken(), loginInfo.getUid());
                        } else {
                            // For example, an Sdk code of 80200 is reported as auth code 1, while
                            // 1 or any other nonzero code becomes 22.
                            int authCode = code == 80200
                                    ? 1
                                    : 22;
                            LoginManager.getInstance().onOauthResult(
                                    new Result<OauthModel>(
                                            authCode,
                                            false,
                                            message
                                    )
                            );
                        }
                    }
                },
                new LoginOptions() {
                    // Runs when the Sdk offers a list of items. Picking an item in QuickAuthDialog
                    // dismisses the dialog rather than cancelling it, so this cancel listener
                    // fires only on the close icon or another cancel.
                    @Override
                    public void onItems(String title, List<ConfigInfo> items) {
                        QuickAuthDialog quickAuthDialog = new QuickAuthDialog(activity, title, items);
                        quickAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                LoginManager.getInstance().onOauthResult(
                                        new Result<>(
                                                18,
                                                false,
                                                ResUtils.getString("m4399_ope_account_login_user_cancelled")
                                        )
                                );
                            }
                        });
                        quickAuthDialog.show();
                    }
                },
                buildDialogButtons(onClickForOtherLogins, onClickForAccountLogin)
        );
    }

    /**
     * Binds three view ids to click handlers: other logins, account login and the agreement. The
     * agreement handler is built here rather than supplied by the caller.
     */
    private LabelSource buildDialogButtons(View.OnClickListener onClickForOtherLogins,
                                           View.OnClickListener onClickForAccountLogin) {
        return new LabelSource()
                .add(new LabelSource.LabelItem(ResUtils.getId("m4399_ope_id_tv_other_login"), onClickForOtherLogins),
                        new LabelSource.LabelItem(ResUtils.getId("m4399_ope_id_tv_account_login"), onClickForAccountLogin),
                        new LabelSource.LabelItem(ResUtils.getId("m4399_ope_id_tv_agreement"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context context = v.getContext();
                                // The view's context is cast to Activity for the full-screen page,
                                // and the page opens only when ActivityUtils.isAvailable accepts
                                // that context.
                                if (ActivityUtils.isAvailable(context)) {
                                    new HtmlFullScreenDialog((Activity) context,
                                            ResUtils.getHtmlUrl(
                                                    ResUtils.getString("m4399_login_privacy_protocol_4399")),
                                            new AbsDialog.DialogParams().setTitleRes(
                                                    ResUtils.getString("ct_account_title_privacy_activity"))
                                    ).show();
                                }
                            }
                        })
                );
    }

    /**
     * Failures go to finishLogin so they are reported before delivery. Successes still have to
     * pass the verification check in handleLoginResult.
     */
    private void requestRefreshLogin(final Activity activity, final String refreshToken, final String uid) {
        new OauthRequest().refreshLogin(refreshToken, uid, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                if (result.isSuccess()) {
                    handleLoginResult(activity, result, refreshToken, uid);
                } else {
                    finishLogin(activity, result);
                }
            }
        });
    }

    /**
     * This method and verifyAndRefresh call each other. Each time the server answers with
     * needsVerify, another captcha round starts, and the first answer without it is delivered as
     * the final result.
     */
    private void handleLoginResult(final Activity activity, final Result<OauthModel> result, final String refreshToken, final String uid) {
        OauthModel loginInfo = result.getData();
        if (loginInfo.needsVerify()) {
            // The uid is passed to the captcha dialog. It is also carried through every retry,
            // although the retry request itself does not send it.
            new VerifyDialogFactory().show(activity, loginInfo.verifyModel, uid, new PayCallback<VerifyParams>() {
                @Override
                public void onResult(Result<VerifyParams> result) {
                    if (result.isSuccess()) {
                        verifyAndRefresh(activity, refreshToken, uid, result.getData());
                    } else {
                        // A failed or abandoned captcha wraps the verifier result as a OauthModel
                        // failure.
                        LoginManager.getInstance().onOauthResult(new Result<OauthModel>(result));
                    }
                }
            });
        } else {
            LoginManager.getInstance().onOauthResult(result);
        }
    }

    /**
     * The form sends the solved captcha, the original refresh token and the device. The same
     * refresh token is reused on every round.
     */
    private void verifyAndRefresh(final Activity activity, final String refreshToken,
                                  final String uid, final VerifyParams captcha) {
        // Login with verified captcha.
        Registry form = new Registry<>()
                .put("captcha", captcha.getCaptcha())
                .put("refresh_token", refreshToken)
                .put("device", AppContext.getInstance().getDevice());

        // A successful retry goes back into handleLoginResult, because the server may ask for
        // verification again.
        RequestBuilder.<OauthModel>post().setUrl(REFRESH_URL)
                .addBodyParams(form.toMap())
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> result) {
                        if (result.isSuccess()) {
                            handleLoginResult(activity, result, refreshToken, uid);
                        } else {
                            finishLogin(activity, result);
                        }
                    }
                });
    }

    /**
     * Only failures of the refresh requests reach this method. Sdk login failures, cancellations
     * and failed captchas are delivered without a report. The report records the action, the
     * activity, and the status code and message of the failed result, and the same result is then
     * delivered unchanged.
     */
    private void finishLogin(Activity activity, Result<OauthModel> result) {
        new ErrorReport()
                .setAction("login.auth.refresh_token")
                .setEntry(activity)
                .setStatusCode(result.getCode())
                .setErrorResponse(result.getMessage())
                .report();

        LoginManager.getInstance().onOauthResult(result);
    }
}
