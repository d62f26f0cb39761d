/*
 * Exposes the module's static entry points: login, logout, quitting the game, upgrades, phone
 * binding and opening the various pages. Most methods first run a short-circuit chain of checks: a
 * valid activity, non-null arguments, an initialized module and a logged-in user. Each check logs
 * an error and returns false, and the method returns silently at the first failure; only the login
 * calls report that failure to their listener. The work is then handed to AccountManager,
 * ActionRouter, UpgradeManager and other helpers. AppContext holds the shared configuration,
 * activity and login state.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import cn.m4399.operate.account.AccountLogout;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.main.bindphone.BindPhoneLauncher;
import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeModel;

public class OperateCenterFacade {

    // interfaces/services
    public static User getUser() {
        // Before init, a blank User is returned and AccountManager is not asked.
        if (!isInited()) {
            return new User();
        }
        return AccountManager.getCurrentUser();
    }

    public static boolean isInited() {
        boolean inited = OperateInitializer.initialized;
        if (!inited) {
            String tag = AppContext.MODULE_NAME;
            Log.e(tag, tag + " not inited");
        }
        return inited;
    }

    public static boolean isLoggedIn() {
        if (!isInited()) {
            return false;
        }
        // After init, the login state comes from AppContext rather than from AccountManager.
        return AppContext.getInstance().isLoggedIn();
    }

    public static void autoLogin(
            final Activity activity, final OperateCenter.OnLoginFinishedListener onLoginFinishedListener) {
        // The listener is checked first because every later failure is reported through it; with a
        // null listener nothing can be reported, so the method just returns.
        if (!checkNotNull(onLoginFinishedListener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }
        if (!isActivityValid(activity) || !isInited()) {
            // Code 21 with a blank User tells the listener that the activity check or the
            // initialization check failed.
            onLoginFinishedListener.onLoginFinished(false, 21, new User());
            return;
        }

        AccountManager.authWithAgreement(
                activity,
                20,
                new PayCallback<UserInfo2>() {
                    @Override
                    public void onResult(Result<UserInfo2> res) {
                        // A result without data still gives the listener a blank User rather than
                        // null.
                        User u = res.getData() == null ? new User() : res.getData().toUser();
                        onLoginFinishedListener.onLoginFinished(res.isSuccess(), res.getCode(), u);
                    }
                });
    }

    public static void quitGame(Activity activity, OperateCenter.OnQuitGameListener onQuitGameListener) {
        if (!isActivityValid(activity)
                || !checkNotNull(onQuitGameListener, " OperateCenter.OnQuitGameListener")
                || !isInited()) {
            return;
        }

        new QuitGameDialog().show(activity, onQuitGameListener);
    }

    public static void logout() {
        if (!isInited()) {
            return;
        }
        AccountLogout.logoutAndNotify(false);
    }

    public static AppContext getOperateContext() {
        return AppContext.getInstance();
    }

    /**
     * Unlike the other openers, this one runs no activity or init checks.
     */
    public static void openMainPage(Activity activity) {
        new ActionRouter().route(activity);
    }

    public static void openHome(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        // A gameId of zero or below shows a toast instead of opening the page.
        if (AppContext.getInstance().getConfig().gameId <= 0) {
            Toast.makeText(
                            activity,
                            ResUtils.getString(
                                    ResUtils.getId("m4399_ope_main_empty_no_inited")),
                            Toast.LENGTH_SHORT)
                    .show();
        } else {
            new ActionRouter().home().start(activity);
        }
    }

    public static void openForum(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        if (!AppContext.getInstance().getConfig().hasForum) {
            Toast.makeText(
                            activity,
                            ResUtils.getString(
                                    ResUtils.getId("m4399_ope_main_game_have_no_forum")),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        new ActionRouter().forum().start(activity);
    }

    public static void openMain(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        new ActionRouter().page("").start(activity);
    }

    public static void openPage(Activity activity, int type, String origin) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        new ActionRouter().page(type, origin).start(activity);
    }

    /**
     * Only the forum flag is checked here, not the activity or initialization.
     */
    public static void openPageByCode(Activity activity, int code) {
        if (!AppContext.getInstance().getConfig().hasForum) {
            Toast.makeText(
                            activity,
                            ResUtils.getString(
                                    ResUtils.getId("m4399_ope_main_game_have_no_forum")),
                            Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        new ActionRouter().page(code, AppContext.getInstance().getConfig().gameKey, "extra_main_api").start(activity);
    }

    public static void openGamePage(Activity activity) {
        if (!isActivityValid(activity) || !isInited()) {
            return;
        }
        // The page is chosen by the gameSign from AppContext's game info.
        String gameSign = AppContext.getInstance().getGameInfo().gameSign;
        new ActionRouter().game(gameSign).start(activity);
    }

    public static void checkUpgrade(Activity activity, UpgradeProgress<UpgradeInfo> callback) {
        // check arguments firstly
        if (!isActivityValid(activity)
                || !checkNotNull(callback, "UpgradeProgress<UpgradeInfo> progress")
                || !isInited()) {
            return;
        }

        // When customized checks are disabled, the callback gets code 199 at once, with the
        // localized message both in its arguments and in the UpgradeModel, and UpgradeManager is
        // not called.
        if (AppContext.getInstance().getGameInfo().customizedDisabled) {
            String errMsg =
                    ResUtils.getString(
                            ResUtils.getId(
                                    "m4399_ope_upd_check_error_customized_disabled"));
            callback.onFinished(
                    199,
                    errMsg,
                    new UpgradeModel().setCode(199).setMessage(errMsg));
        } else {
            UpgradeManager.checkUpgrade(callback);
        }
    }

    public static void upgrade(UpgradeInfo upgradeInfo, UpgradeProgress<Void> callback) {
        // check arguments firstly
        if (!isActivityValid(getOperateContext().getActivity())
                || !checkNotNull(upgradeInfo, "GameUpgradeInfo gui")
                || !checkNotNull(callback, "AlProgress<Void> progress")
                || !isInited()) {
            return;
        }

        // The cast requires an UpgradeModel, so any other UpgradeInfo implementation throws
        // ClassCastException. The activity checked above is the one stored in AppContext, not a
        // parameter.
        UpgradeManager.download((UpgradeModel) upgradeInfo, callback);
    }

    public static void upgradeSilently(UpgradeInfo upgradeInfo, UpgradeProgress<Void> callback) {
        // check arguments firstly
        if (!isActivityValid(getOperateContext().getActivity())
                || !checkNotNull(upgradeInfo, "GameUpgradeInfo gui")
                || !checkNotNull(callback, "UpgradeProgress<Void> progress")
                || !isInited()) {
            return;
        }

        // Installs rather than downloads, with the same checks and the same cast rule as upgrade.
        UpgradeManager.install((UpgradeModel) upgradeInfo, callback);
    }

    public static void init(
            Activity activity, OperateCenterConfig opeConfig, final OperateCenter.OnInitGloabListener listener) {
        // init is the only entry point that does not require isInited, and it also rejects an
        // empty game key.
        if (!isActivityValid(activity)
                || !checkNotNull(opeConfig, "OpeConfig config")
                || !checkNotEmpty(opeConfig.getGameKey(), "String OpeConfig.mGameKey")
                || !checkNotNull(listener, "OperateCenter.OnInitGlobalListener listener")) {
            return;
        }

        new OperateInitializer().init(activity, opeConfig);
    }

    public static void login(final Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        if (!checkNotNull(listener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }
        if (!isActivityValid(activity) || !isInited()) {
            listener.onLoginFinished(false, 21, new User());
            return;
        }

        // Skip the login if the user logged in less than 3 seconds ago.
        if (isUserValid()
                && System.currentTimeMillis() - getOperateContext().getLastLoginTime() < 3000) {
            // Code 16 reports this reuse. With a last login at time t, a call at t + 2500 ms gets
            // the current user, while a call at t + 3000 ms starts a new login.
            listener.onLoginFinished(true, 16, getUser());
        } else {
            // The activity is stored in AppContext before the login flow starts, so later code
            // that reads getActivity sees this one.
            AppContext.getInstance().setActivity(activity);
            AccountManager.loginWithAgreement(
                    activity,
                    10,
                    new PayCallback<UserInfo2>() {
                        @Override
                        public void onResult(Result<UserInfo2> res) {
                            User u = res.getData() == null ? new User() : res.getData().toUser();
                            listener.onLoginFinished(res.isSuccess(), res.getCode(), u);
                        }
                    });
        }
    }

    /**
     * Bind a phone to the current user.
     */
    public static void bindPhone(
            Activity activity, OperateCenter.OnPhoneBindResultListener listener) {
        // No failure is reported here. The listener is both stored in AppContext and handed to the
        // launcher.
        if (!isActivityValid(activity)
                || !isInited()
                || !isUserValid()
                || !checkNotNull(listener, "OperateCenter.OnPhoneBindResultListener listener")) {
            return;
        }
        getOperateContext().setPhoneBindListener(listener);
        BindPhoneLauncher.launchBindPhone(activity, listener);
    }

    public static void openExtension(Activity activity, Map<String, String> extra) {
        // Needs a logged-in user, and the extra map goes to the report dialog as given.
        if (!isActivityValid(activity) || !isInited() || !isUserValid()) {
            return;
        }
        ComplaintHelper.showReportDialog(activity, extra);
    }

    /**
     * These helpers log and return a flag instead of throwing, so callers chain them with || and
     * only the first failing check is logged.
     */
    public static boolean isActivityValid(Activity activity) {
        boolean valid = ActivityUtils.isValid(activity);
        if (!valid) {
            Log.e(AppContext.MODULE_NAME, "Activity cannot be null or isFinishing");
        }
        return valid;
    }

    public static boolean isUserValid() {
        // Unlike the public entry points, this does not check initialization first.
        boolean valid = getOperateContext().isLoggedIn();
        if (!valid) {
            String tag = AppContext.MODULE_NAME;
            Log.e(tag, tag + " User not Valid");
        }
        return valid;
    }

    public static boolean checkNotNull(Object obj, String tag) {
        boolean valid = obj != null;
        if (!valid) {
            Log.e(AppContext.MODULE_NAME, tag + " cannot be null");
        }
        return valid;
    }

    public static boolean checkNotEmpty(String str, String tag) {
        boolean valid = !TextUtils.isEmpty(str);
        if (!valid) {
            Log.e(AppContext.MODULE_NAME, tag + " cannot be empty");
        }
        return valid;
    }
}
