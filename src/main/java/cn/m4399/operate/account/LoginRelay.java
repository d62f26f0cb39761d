/*
 * Hands login to an external game-center app and completes it from that app's reply. launchGameBox
 * starts the app for a result, passing the client, game, device, key and channel IDs.
 * onActivityResult caches the returned udid and exchanges the refresh token through OauthRequest.
 * If a response asks for verification, a captcha dialog is shown and the token is posted again
 * with the captcha, until a response needs no verification or a step fails. Each path after the
 * reply ends in finishWithResult.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Registry;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UdidManager;
import cn.m4399.operate.account.verify.VerifyDialogFactory;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.support.network.RequestBuilder;

public class LoginRelay {
    public static final String KEY_ACTION_OAUTH = "LoginRelayFragment.KEY_ACTION_OAUTH";
    /**
     * onActivityResult ignores results with any other request code.
     */
    public static final int REQUEST_CODE_GAMEBOX = 520;

    public static final String REFRESH_TOKEN_URL = "https://api.sdk.example/openapiv2/oauth-getinfobyrefresh.html";

    public void launchGameBox(Fragment fragment, String action) {
        final Intent intent = new Intent(action);
        // Setting the package limits the intent to that one app.
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", AppContext.getInstance().getOperateConfig().gameClientId);
        intent.putExtra("game_id", AppContext.getInstance().getGameInfo().gameId);
        intent.putExtra("device_id", AppContext.getInstance().getDeviceId());
        intent.putExtra("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        intent.putExtra("channel", SdkContext.getOptions().channel);

        final Activity activity = fragment.getActivity();
        Logger.e("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(), intent.getExtras());
        try {
            if (ActivityUtils.isAlive(activity)) {
                // The activity is started through the fragment, so the result comes back to that
                // fragment's onActivityResult. If the activity is not alive, nothing is launched.
                fragment.startActivityForResult(intent, REQUEST_CODE_GAMEBOX);
                SdkContext.SdkOptions options = SdkContext.getOptions();
                activity.overridePendingTransition(options.enterAnim, options.exitAnim);
            }
        } catch (Exception e) {
            ToastUtils.show(ResUtils.string("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            new ErrorReport()
                    .setEntry("operate.gamebox.launch_app")
                    .setIntent(intent)
                    .setErrorResponse(e)
                    .setEntry(activity.getClass().getSimpleName())
                    .report();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_GAMEBOX) {
            return;
        }

        // canceled login, or else the intent data.
        if (resultCode != Activity.RESULT_OK || null == data) {
            new ErrorReport()
                    .setEntry("login.auth.refresh_token")
                    .setIntent(data)
                    .setStatusCode(resultCode)
                    .report();

            // Code 18 with the user-cancelled message covers both a non-OK result code and a
            // missing intent.
            finishWithResult(activity,
                    new Result<OauthModel>(18, false,
                            ResUtils.string("m4399_ope_account_login_user_cancelled")));
            return;
        }

        // The udid is cached before the token exchange, even if that exchange later fails.
        new UdidManager().cacheUdid(data.getStringExtra("udid"));
        handleGameBoxResult(activity, data);
    }

    private void handleGameBoxResult(final Activity activity, Intent data) {
        // The uid stays empty when the extra is absent.
        String uid = "";
        if (data.hasExtra("uid")) {
            try {
                // A long uid extra is not returned as a string, so it is re-read as a long
                // with a default of 0.
                uid = data.getStringExtra("uid");
                if (uid == null) {
                    uid = String.valueOf(data.getLongExtra("uid", 0));
                }
            } catch (Exception e) {
                // Any exception during the string read also falls back to reading the extra as a
                // long.
                uid = String.valueOf(data.getLongExtra("uid", 0));
            }
        }

        // A missing extra gives a null refresh token, which is passed on unchanged.
        String refreshToken = data.getStringExtra("refresh_token");
        requestTokenRefresh(activity, refreshToken, uid);
    }

    private void requestTokenRefresh(final Activity activity, final String refreshToken, final String uid) {
        new OauthRequest().refreshLogin(refreshToken, uid, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> tResult) {
                if (tResult.isSuccess()) {
                    handleRefreshResult(activity, tResult, refreshToken, uid);
                } else {
                    finishRefreshedLogin(activity, tResult);
                }
            }
        });
    }

    /**
     * This works in a loop with verifyCaptchaRefresh. Each successful refresh is checked again, so
     * a response that still asks for verification shows the dialog again.
     */
    private void handleRefreshResult(final Activity activity, Result<OauthModel> tResult, final String refreshToken, final String uid) {
        OauthModel params = tResult.getData();
        if (!params.needsVerify()) {
            finishWithResult(activity, tResult);
        } else {
            // A failed or refused verification is wrapped in a Result<OauthModel> from the
            // dialog's result and ends the login.
            new VerifyDialogFactory().show(activity, params.verifyModel, uid, new PayCallback<VerifyParams>() {
                @Override
                public void onResult(Result<VerifyParams> pResult) {
                    if (pResult.isSuccess()) {
                        verifyCaptchaRefresh(activity, refreshToken, uid, pResult.getData());
                    } else {
                        finishWithResult(activity, new Result<OauthModel>(pResult));
                    }
                }
            });
        }
    }

    /**
     * Used for failed refresh responses: it reports the status code and message under the
     * refresh-token entry, then finishes like any other outcome.
     */
    private void finishRefreshedLogin(Activity activity, Result<OauthModel> tResult) {
        new ErrorReport()
                .setEntry("login.auth.refresh_token")
                .setEntry(activity)
                .setStatusCode(tResult.getCode())
                .setErrorResponse(tResult.getMessage())
                .report();

        finishWithResult(activity, tResult);
    }

    private void verifyCaptchaRefresh(final Activity activity, final String refreshToken,
                                      final String uid, VerifyParams pParams) {
        // Unlike the first exchange through OauthRequest, this post sends the captcha, refresh
        // token and device but no uid; the uid is kept only for the verify dialog.
        Registry params = new Registry<>()
                .put("captcha", pParams.getCaptcha())
                .put("refresh_token", refreshToken)
                .put("device", AppContext.getInstance().getDevice());

        RequestBuilder.post()
                .setUrl(REFRESH_TOKEN_URL)
                .addBodyParams(params.toMap())
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> tResult) {
                        if (tResult.isSuccess()) {
                            handleRefreshResult(activity, tResult, refreshToken, uid);
                        } else {
                            finishRefreshedLogin(activity, tResult);
                        }
                    }
                });
    }

    /**
     * The result goes to LoginManager first, and only then is the host activity finished.
     */
    private void finishWithResult(Activity activity, Result<OauthModel> tResult) {
        LoginManager.getInstance().onOauthResult(tResult);
        activity.finish();
    }
}
