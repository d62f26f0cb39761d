/*
 * Exposes the SDK entry points through one eagerly built singleton. The game sets the config, then
 * init stores the listener and hands both to OperateCenterFacade. login, quit and logout forward
 * directly, and recharge builds an Order and starts RechargeManager.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.recharge.RechargeManager;

/**
 * The operate SDK's public face: a singleton holding the game's config and init listener.
 * The work is done by OperateCenterFacade (init, quit dialog, logout).
 */
public class OperateCenter {

    /**
     * The listener kept from init, covering the init result, logout and account switching.
     */
    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User user);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User user);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int resultCode, String msg);
    }

    /** Handed to RechargeManager's delivery history; nothing calls it yet. */
    public interface OnDeliveringGoodsListener {
    }

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final OperateCenter INSTANCE = new OperateCenter();

    /**
     * Null until setConfig is called; init passes whatever is here at that moment, so setConfig
     * must come first for the facade to see it.
     */
    private OperateCenterConfig config;
    /**
     * Replaced on each init call.
     */
    private OnInitGloabListener onInitGloabListener;

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    public OnInitGloabListener getOnInitGloabListener() {
        return onInitGloabListener;
    }

    /** Starts the SDK (config, upgrade check, maintenance notice); the listener hears the end. */
    public void init(Context context, OnInitGloabListener listener) {
        // Stored before the facade starts, so the listener can already be read during init.
        this.onInitGloabListener = listener;
        // A non-Activity context, such as the application, reaches the facade as a null activity.
        OperateCenterFacade.init(context instanceof Activity ? (Activity) context : null, config, listener);
    }

    /** Shows the quit dialog; the listener hears the player's choice. */
    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        OperateCenterFacade.quitGame(activity, listener);
    }

    /** Logs in (the saved login, or the login page); the listener hears the user. */
    public void login(Activity activity, OnLoginFinishedListener listener) {
        OperateCenterFacade.login(activity, listener);
    }

    public void logout() {
        OperateCenterFacade.logout();
    }

    /**
     * Pays money yuan for the game's order orderId (passed through as the order mark) and its
     * product; the listener hears the end of the payment.
     */
    public void recharge(Activity activity, int money, String orderId, String productName,
                         OnRechargeFinishedListener listener) {
        // Without a config, excess payment is off.
        boolean supportExcess = config != null && config.isSupportExcess();
        // Order's fields are final, so these values stay fixed for the whole payment.
        RechargeManager.getInstance().startRecharge(activity,
                new Order(money, orderId, productName, supportExcess), listener);
    }
}
