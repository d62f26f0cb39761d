/*
 * Drives the interactive login and account-switch flows as a process-wide singleton. Its fields
 * hold the state of the flow in progress: the caller's callback, a weak reference to the activity,
 * the login type and the page title. login and switchUser first fetch an OauthModel. That model
 * either finishes the login, hands off to the game-box activity, or leads to a web or SMS login
 * page through a confirm dialog or URL validation. Oauth results go through onOauthResult, an
 * optional sync dialog and activation, then finishSwitchUser. Each entry call overwrites the
 * shared fields, so a later call replaces the callback of an unfinished earlier one.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.component.FloatBanner;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    /**
     * Eagerly created single instance; every flow shares the fields below.
     */
    public static final LoginManager INSTANCE = new LoginManager();
    public static final String labelIndexUrl = "https://m.4399api.com/openapiv2/label-index.html";
    // 为 false 时不使用快速登录
    public static final String quickLoginKey = "Login.KEY_USE_QUICK_LOGIN";
    /**
     * Set by login, switchUser and quickLogin, and cleared by dispatchLoginResult just before it
     * is invoked, so each flow reports once.
     */
    public PayCallback<UserInfo2> callback;
    /**
     * A weak reference does not keep the activity from being collected; processOauthModel reports
     * a broken-state error when it is gone or inactive.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Set by each entry point and read by finishSwitchUser to decide whether the replaced account
     * is logged out at the server.
     */
    public int loginType;
    /** The user signed in when this login succeeded (logged out by an account switch). */
    private UserInfo2 switchedFrom = new UserInfo2();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts an account switch. When the game-box path is available it hands off at once with the
     * SWITCH_USER action. Otherwise it requests the oauth page without the current state. Unlike
     * login, a successful model is not taken as a finished login here; only its login URLs are
     * used.
     */
    public void switchUser(final Activity activity, int type, final PayCallback<UserInfo2> cb) {
        activityRef = new WeakReference<Activity>(activity);
        loginType = type;
        titleRes = ResUtils.stringId("m4399_ope_account_switch");
        callback = cb;

        if (shouldSwitchUser()) {
            launchOauthAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            return;
        }

        // This dialog is dismissed by whichever branch ends the request; in the quick-login branch
        // it is handed on to LoginConfirmCallback.
        final Dialog waiting = ProgressDialog.showProgress(activity, ResUtils.stringId("m4399_ope_loading"));
        final OauthRequest request = new OauthRequest();
        request.requestOauthPage(false, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> r) {
                if (r.isSuccess()) {
                    final OauthModel model = r.getData();
                    if (isQuickLoginEnabled()) {
                        showConfirmDialog(activity, waiting, request, model);
                    } else {
                        validateLoginUrls(activity, waiting, model.webMainUrl, model.webBackupUrl, request);
                    }
                } else {
                    // The failed oauth result is wrapped and its code is then mapped by
                    // dispatchLoginResult.
                    dispatchLoginResult(new Result<UserInfo2>(r));
                    dismissDialog(activity, waiting);
                }
            }
        });
    }

    /**
     * Opens OperateActivity on GameBoxFragment with the action under LoginRelay.KEY_ACTION_OAUTH;
     * this method neither reads nor clears the callback field.
     */
    public static void launchOauthAction(Activity activity, String action) {
        AbsActivity.createStarter(activity, OperateActivity.class)
                .setEntryFragment(GameBoxFragment.class)
                .putString(LoginRelay.KEY_ACTION_OAUTH, action)
                .start();
    }

    /**
     * True only when the game box is installed and AppContext's config has gameBoxEnabled set.
     */
    private boolean shouldSwitchUser() {
        return ActivityUtils.isGameBoxInstalled() && AppContext.getInstance().getConfig().gameBoxEnabled;
    }

    /**
     * Asks the label-index endpoint for the agreement of the login window, keyed sdk_login_window,
     * with the device and current state. The parsed AgreementInfo goes straight to the parameter
     * callback, which shadows the login callback field and leaves it untouched.
     */
    public void requestLabelIndex(PayCallback<AgreementInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("key", "sdk_login_window");
        RequestBuilder.post()
                .setUrl(labelIndexUrl)
                .addBodyParams(params)
                .executeAsyncAs(AgreementInfo.class, callback);
    }

    /**
     * For loginType 20 to 24, the user signed in before this login is logged out at the server
     * before the result is dispatched. Other types skip the logout.
     */
    private void finishSwitchUser(final Result<UserInfo2> result) {
        if (loginType == 20
                || loginType == 24
                || loginType == 22
                || loginType == 21
                || loginType == 23) {
            // switchedFrom was captured in handleLoginSuccess before the new user was stored, so
            // this signs out the replaced account; a user that is not logged in skips the call.
            if (switchedFrom.isLoggedIn()) {
                AccountLogout.notifyServerLogout(switchedFrom);
            }
        }
        dispatchLoginResult(result);
        showGreetingBanner(result.getData());
        // Notices are switched on only when a login reaches this step; paths that dispatch
        // elsewhere leave them as they were.
        NoticeManager.getInstance().setEnabled(true);
    }

    /**
     * Starts a login with autologin true, so the stored state is sent. Once the oauth answer
     * arrives, the branches are tried in order: a finished login (code 100 or 200), the game-box
     * hand-off, the quick-login confirm dialog, and last, plain web URL validation.
     */
    public void login(final Activity activity, int type, final PayCallback<UserInfo2> cb) {
        activityRef = new WeakReference<Activity>(activity);
        loginType = type;
        titleRes = ResUtils.stringId("m4399_ope_account_login");
        callback = cb;

        final Dialog waiting = ProgressDialog.showProgress(activity, ResUtils.stringId("m4399_ope_loading"));
        final OauthRequest request = new OauthRequest();
        request.requestOauthPage(true, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> r) {
                if (!r.isSuccess()) {
                    dispatchLoginResult(new Result<UserInfo2>(r));
                    dismissDialog(activity, waiting);
                    return;
                }

                final OauthModel model = r.getData();
                if (model.isSuccess()) {
                    // The result is rebuilt with code 20, keeping the success flag, message and
                    // model, before it goes through onOauthResult.
                    onOauthResult(new Result<OauthModel>(
                            20, r.isSuccess(), r.getMessage(), r.getData()));
                    dismissDialog(activity, waiting);
                    return;
                }

                // The waiting dialog is closed because the flow moves to another activity; the
                // callback field stays set.
                if (shouldSwitchUser()) {// 启动游戏中心
                    launchOauthAction(activity, "com.m4399.gamecenter.action.OAUTH");
                    dismissDialog(activity, waiting);
                    return;
                }

                if (isQuickLoginEnabled()) {// 快速登录
                    // Here the waiting dialog stays open until LoginConfirmCallback either shows
                    // the choice dialog or falls back to URL validation.
                    showConfirmDialog(activity, waiting, request, model);
                } else {
                    validateLoginUrls(activity, waiting, model.webMainUrl, model.webBackupUrl, request);
                }
            }
        });
    }

    /**
     * The page title comes from titleRes, so a login and a switch open the same fragment under
     * different titles.
     */
    private void openLoginWebPage(Activity activity, String url) {
        HtmlFragment.newBuilder()
                .setFragmentClass(LoginWebFragment.class)
                .setTitleRes(titleRes)
                .setEntryUrl(url)
                .startInContainer(activity, OperateActivity.class);
    }

    /**
     * String resource id of the login page title, set by login and switchUser; quickLogin keeps
     * whatever value was set last.
     */
    public int titleRes;

    /**
     * LoginFlow first checks the third-party login switch. LoginConfirmCallback then shows the SMS
     * or web choice when the check succeeds, or goes straight to the web URLs when it fails.
     */
    private void showConfirmDialog(final Activity activity, final Dialog waiting,
                                   final OauthRequest request,
                                   final OauthModel model) {
        final LoginFlow flow = new LoginFlow();
        flow.checkThirdLoginSwitch(
                new LoginConfirmCallback(this, flow, activity, model, waiting, request));
    }

    /**
     * Defaults to true when the preference was never written; after disableQuickLogin stores
     * false, later logins skip the confirm dialog and go straight to URL validation.
     */
    public boolean isQuickLoginEnabled() {
        return PrefsStore.getBoolean(quickLoginKey, true);
    }

    public void disableQuickLogin() {
        PrefsStore.putBoolean(quickLoginKey, false);
    }

    /**
     * Re-authenticates a stored user by posting its state, with no dialog or title. A user who is
     * not logged in fails at once: cb is called directly with FAILED, bypassing
     * dispatchLoginResult, so the code is not mapped and the callback field is not set.
     */
    public void quickLogin(Activity activity, UserInfo2 user, int type, PayCallback<UserInfo2> cb) {
        activityRef = new WeakReference<Activity>(activity);

        if (!user.isLoggedIn()) {
            cb.onResult(new Result<UserInfo2>(Result.FAILED, user));
            return;
        }

        loginType = type;
        callback = cb;
        new OauthRequest().requestOauth(user, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                onOauthResult(result);
            }
        });
    }

    /**
     * 处理 oauth 接口的返回结果
     */
    public void onOauthResult(Result<OauthModel> result) {
        // Only a model whose user is logged in moves on. Otherwise the failure is dispatched with
        // the model's user, or with an empty UserInfo2 when there is no data, and a present
        // model's user is also stored in AppContext.
        OauthModel data = result.getData();
        if (data != null && data.user.isLoggedIn()) {
            processOauthModel(data);
        } else {// Failed, and give callback
            dispatchLoginResult(new Result<UserInfo2>(result, data == null ? new UserInfo2() : data.user));
            if (data != null) {
                AppContext.getInstance().setUserInfo(data.user);
            }
        }
    }

    private void processOauthModel(final OauthModel model) {
        // The activity may have finished while the request ran; the code 3 reported then falls
        // into the default case of dispatchLoginResult and reaches the caller as 25.
        final Activity activity = activityRef.get();
        if (!ActivityUtils.isActive(activity)) {
            dispatchLoginResult(new Result<UserInfo2>(3, false,
                    ResUtils.stringId("m4399_error_broken_state"), new UserInfo2()));
            return;
        }

        // Codes 102 and 10219 first need the user to confirm the account in a sync dialog. Its
        // result goes to handleLoginSuccess, which dispatches a failure unchanged.
        if (model.needsSyncUi()) {
            new SyncUserHelper().showSyncUserDialog(
                    activity, model, new PayCallback<UserInfo2>() {
                        @Override
                        public void onResult(Result<UserInfo2> r) {
                            handleLoginSuccess(activity, r);
                        }
                    });
        } else {
            handleLoginSuccess(activity, new Result<>(Result.SUCCESS, model.user));
        }
    }

    /**
     * A failed result is dispatched as is. On success the username joins the history list that
     * requestOauthPage sends, and a user who is not activated must pass Activation before
     * finishSwitchUser runs.
     */
    private void handleLoginSuccess(final Activity activity, Result<UserInfo2> result) {
        if (!result.isSuccess()) {
            dispatchLoginResult(result);
            return;
        }

        UserInfo2 user = result.getData();
        // Must come before setUserInfo; otherwise switchedFrom would hold the new user, and
        // finishSwitchUser would log out the account just signed in.
        switchedFrom = AppContext.getInstance().getUserInfo();
        AppContext.getInstance().setUserInfo(user);
        HistoryAccounts.addHistoryAccount(user.username);
        if (user.activated) {
            finishSwitchUser(result);
        } else {
            new Activation().show(activity,
                    user, new PayCallback<UserInfo2>() {
                        @Override
                        public void onResult(Result<UserInfo2> r) {
                            finishSwitchUser(r);
                        }
                    });
        }
    }

    /**
     * Maps the internal code to the one the caller sees: 0, 100 and 200 become 16; 18, 20, 22, 23,
     * 607 and 608 pass through; anything else becomes 25. Results coded 607 and 608 are always
     * reported as failures, so a successful result with code 607 reaches the caller as code 607
     * with isSuccess false.
     */
    private void dispatchLoginResult(Result<UserInfo2> result) {
        if (callback != null) {
            int coordinateCode;
            switch (result.getCode()) {
                case 0:
                case 100:
                case 200:
                    coordinateCode = 16;
                    break;

                case 22:
                case 18:
                case 20:
                case 23:
                case 607:
                case 608:
                    coordinateCode = result.getCode();
                    break;

                default:
                    coordinateCode = 25;
                    break;
            }
            // The field is cleared before the call, so a dispatch made from inside the callback or
            // a second dispatch for the same flow finds null and only logs a warning.
            PayCallback<UserInfo2> tempCallback = callback;
            callback = null;
            tempCallback.onResult(new Result<>(coordinateCode,
                    coordinateCode != 607 && coordinateCode != 608 && result.isSuccess(),
                    result.getMessage(), result.getData()));
        } else {
            Logger.logError("WARNING: Login callback is NULL!");
        }
    }

    /**
     * Opens the first of the main and backup URLs that answers. When both fail it dispatches code
     * 23 from OauthRequest, which dispatchLoginResult passes through unchanged; the waiting dialog
     * is closed in both cases.
     */
    private void validateLoginUrls(final Activity activity, final Dialog waiting,
                                   final String urlMain, final String urlBackup,
                                   final OauthRequest request) {
        request.validateLoginUrls(urlMain, urlBackup, new PayCallback<String>() {
            @Override
            public void onResult(Result<String> r) {
                if (r.isSuccess()) {
                    openLoginWebPage(activity, r.getData());
                } else {
                    dispatchLoginResult(new Result<UserInfo2>(r));
                }

                dismissDialog(activity, waiting);
            }
        });
    }

    /**
     * Does nothing once the activity is inactive; an exception from dismiss is caught and printed
     * so it does not escape into the network callback.
     */
    private void dismissDialog(Activity activity, Dialog waiting) {
        if (ActivityUtils.isActive(activity) && waiting != null) {
            try {
                if (waiting.isShowing()) {
                    waiting.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the greeting into a floating banner at the top centre, with its width taken from a
     * dimension of the current activity; it appears after 1000 ms and is dismissed 3000 ms later.
     */
    private void showGreetingBanner(UserInfo2 userInfo2) {
        final TextView lab = (TextView) SdkContext.inflate(ResUtils.layoutId("m4399_ope_banner_login_greeting"));
        lab.setText(userInfo2.greeting);
        lab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the line check runs only on the first pre-draw;
                // returning false cancels that draw pass so the text is laid out again with its
                // final gravity.
                lab.getViewTreeObserver().removeOnPreDrawListener(this);
                // A greeting that wraps onto two or more lines is left-aligned; a single line
                // keeps the layout's gravity.
                if (lab.getLineCount() > 1) {
                    lab.setGravity(Gravity.LEFT);
                }
                return false;
            }
        });
        final FloatBanner banner = FloatBanner.create().setView(lab).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setWindowAnimations(android.R.style.Animation_Toast)
                .setWidth(activityRef.get().getResources().getDimensionPixelOffset(
                        ResUtils.dimenId("m4399_ope_login_banner_width")));
        lab.postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.show(false).dismissDelayed(3000L);
            }
        }, 1000L);
    }

    /**
     * Holds the context of one quick-login attempt for the button listeners and the URL callback,
     * so they can reach the model's URLs, the activity and the manager after the check answers.
     */
    private static class LoginConfirmCallback implements PayCallback<Void> {

        private final LoginManager loginManager;
        private final LoginFlow flow;
        private final Activity activity;
        private final OauthModel model;
        private final Dialog waiting;
        private final OauthRequest request;

        public LoginConfirmCallback(LoginManager loginManager, LoginFlow flow, Activity activity,
                                    OauthModel model, Dialog waiting, OauthRequest request) {
            this.loginManager = loginManager;
            this.flow = flow;
            this.activity = activity;
            this.model = model;
            this.waiting = waiting;
            this.request = request;
        }

        @Override
        public void onResult(Result<Void> r) {
            if (r.isSuccess()) {
                flow.showLoginDialog(activity, new SmsLoginClickListener(this),
                        new WebLoginClickListener(this));
                // The waiting dialog closes once the choice dialog is up; in the other branch
                // validateLoginUrls closes it.
                loginManager.dismissDialog(activity, waiting);
            } else {
                loginManager.validateLoginUrls(activity, waiting, model.webMainUrl, model.webBackupUrl, request);
            }
        }

        /**
         * Probes the chosen pair of URLs and passes the clicked view on, so that the activity
         * hosting it can be finished once the probe answers.
         */
        private void validateUrls(View view, String mainUrl, String backupUrl) {
            request.validateLoginUrls(mainUrl, backupUrl, new LoginUrlCallback(this, view));
        }

        private class SmsLoginClickListener implements View.OnClickListener {
            private final LoginConfirmCallback confirmCallback;

            public SmsLoginClickListener(LoginConfirmCallback confirmCallback) {
                this.confirmCallback = confirmCallback;
            }

            @Override
            public void onClick(View v) {
                // The SMS button uses the SMS URLs; the web button below uses the web URLs of the
                // same model.
                confirmCallback.validateUrls(v, confirmCallback.model.smsMainUrl,
                        confirmCallback.model.smsBackupUrl);
            }
        }

        private class WebLoginClickListener implements View.OnClickListener {
            private final LoginConfirmCallback confirmCallback;

            public WebLoginClickListener(LoginConfirmCallback confirmCallback) {
                this.confirmCallback = confirmCallback;
            }

            @Override
            public void onClick(View v) {
                confirmCallback.validateUrls(v, confirmCallback.model.webMainUrl,
                        confirmCallback.model.webBackupUrl);
            }
        }

        /**
         * Opens the working URL or dispatches the failure. In both cases it then finishes the
         * activity hosting the clicked button, when that view's context is an Activity.
         */
        private class LoginUrlCallback implements PayCallback<String> {
            private final LoginConfirmCallback confirmCallback;
            private final View anchorView;

            public LoginUrlCallback(LoginConfirmCallback confirmCallback, View anchorView) {
                this.confirmCallback = confirmCallback;
                this.anchorView = anchorView;
            }

            @Override
            public void onResult(Result<String> r) {
                if (r.isSuccess()) {
                    confirmCallback.loginManager.openLoginWebPage(confirmCallback.activity, r.getData());
                } else {
                    confirmCallback.loginManager.dispatchLoginResult(new Result<UserInfo2>(r));
                }
                if (anchorView != null && anchorView.getContext() != null
                        && anchorView.getContext() instanceof Activity) {
                    ((Activity)anchorView.getContext()).finish();
                }
            }
        }
    }
}
