package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfo2;

/**
 * Static entry points for login, auth and agreement handling. lastPopupTime is shared by both
 * agreement callbacks to limit how often the dialog appears.
 */
public class AccountManager {
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 10;

    public static final int CODE_NO_AGREEMENT = 20;
    public static final int CODE_CANCELLED = 21;
    public static final int CODE_FAILED = 22;
    public static final int CODE_TIMEOUT = 23;
    public static final int CODE_DISAGREE = 24;

    /**
     * Epoch milliseconds of the last agreement popup; 0 means none has been shown yet.
     */
    public static long lastPopupTime = 0L;

    public static long getLastPopupTime() {
        return lastPopupTime;
    }

    /**
     * Logout from current app user.
     */
    public static void logout() {
        AppContext.getInstance().logout();
    }

    /**
     * Get current user.
     *
     * @see #login(Activity, UserInfo2, int, PayCallback)
     */
    public static User getCurrentUser() {
        return AppContext.getInstance().getUserManager().getUser();
    }

    public static long setLastPopupTime(long lastPopupTime) {
        AccountManager.lastPopupTime = lastPopupTime;
        return lastPopupTime;
    }

    /**
     * Authenticate, with built-in agreement dialog.
     */
    public static void authWithAgreement(Activity activity, int type, PayCallback<UserInfo2> callback) {
        LoginManager.getInstance().requestLabelIndex(new AuthAgreementCallback(activity, type, callback));
    }

    /**
     * With built-in agreement dialog.
     *
     * @param activity the activity.
     * @param type     the login type.
     * @param callback the callback.
     * @see #login(Activity, UserInfo2, int, PayCallback)
     */
    public static void loginWithAgreement(Activity activity, int type, PayCallback<UserInfo2> callback) {
        // If the agreement request fails, login starts directly. Otherwise the user must accept
        // the dialog first, and declining reports CODE_DISAGREE.
        LoginManager.getInstance().requestLabelIndex(new AgreementCheckCallback(activity, type, callback));
    }

    /**
     * Start login with the given user.
     *
     * @param activity the activity.
     * @param user     the user.
     * @param type     the login type.
     * @param callback the callback.
     */
    public static void login(Activity activity, UserInfo2 user, int type, PayCallback<UserInfo2> callback) {
        LoginManager.getInstance().quickLogin(activity, user, type, callback);
    }

    /** Logs the user out and tells the game's listener (true: from the user center). */
    public static void logoutAndNotify(boolean fromUserCenter) {
        AccountLogout.logoutAndNotify(fromUserCenter);
    }

    public static void saveAccountId(String uid) {
        // Rejects "0", anything that is not all digits (including empty) and anything over 10
        // digits. For example "12345678901" has 11 digits and fails. A null uid throws at matches.
        if ("0".equals(uid) || !uid.matches(ID_PATTERN) || uid.length() > 10) {
            ToastUtils.show(ResUtils.string("m4399_ope_api_account_server_error"));
            return;
        }

        AppContext.getInstance().getUserManager().saveUid(uid);
    }

    public static final String ID_PATTERN = "[0-9]+";
}
