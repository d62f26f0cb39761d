/*
 * Checks a recharge request before any network call: activity, config, login, order fields and SDK
 * initialization, in that order. The && chain stops at the first failed check, and that check has
 * already ended the session through RechargeManager.finishWithResult, so on false the caller just
 * stops. A login failure uses code 7; every other failure uses code 5.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.Order;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;

public class RechargeValidator {
    /**
     * The bounds are inclusive: 1 and 50000 pass, 0 and 50001 fail.
     */
    public static final int MIN_MONEY = 1;

    public static final int MAX_MONEY = 50000;

    public boolean validateOrder(Order order, RechargeConfig config, Activity activity) {
        return checkActivity(activity) && checkConfig(config) && checkLoggedIn()
                && checkOrderFields(order) && checkInitialized();
    }

    private boolean checkActivity(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            reportFailure("Activity invalid, ignore recharge call this time");
            return false;
        }
        return true;
    }

    private boolean checkConfig(RechargeConfig config) {
        if (config == null || config.isInvalid()) {
            reportFailure(ResUtils.getResId("m4399_ope_init_config_error"));
            return false;
        }
        return true;
    }

    private boolean checkLoggedIn() {
        if (AppContext.getInstance().getUserInfo().isLoggedIn()) {
            return true;
        }

        RechargeManager.getInstance()
                .finishWithResult(new Result<Void>(7, false, ResUtils.getResId("m4399_ope_user_invalid")));
        return false;
    }

    private boolean checkOrderFields(Order order) {
        String mark = order.mark();
        // Length is checked first, then every character must appear in MARK_CHARSETS. The first
        // offending character is named in the message.
        if (mark.length() > Order.MARK_MAX_LENGTH) {
            reportFailure(ResUtils.getString(ResUtils.getResId(
                    "m4399_pay_error_mark_length_exceed")));
            return false;
        }

        for (int i = 0; i < mark.length(); i++) {
            if (Order.MARK_CHARSETS.indexOf(mark.charAt(i)) == -1) {
                reportFailure(ResUtils.getFormattedString(
                        ResUtils.getResId("m4399_pay_error_mark_contains_illegal_char"),
                        new Object[]{mark.charAt(i)}));
                return false;
            }
        }

        int money = order.money();
        if (money < MIN_MONEY || money > MAX_MONEY) {
            reportFailure(ResUtils.getResId("m4399_pay_error_money_exceed_limit"));
            return false;
        }

        return checkCommodityIsValid(order);
    }

    private boolean checkCommodityIsValid(Order order) {
        String commodity = order.commodity();

        // A null or empty commodity passes. Otherwise twice its length must not exceed 40: 20
        // characters give 40 and pass, 21 give 42 and fail.
        if (!TextUtils.isEmpty(commodity) && commodity.length() * 2 > 40) {
            reportFailure(ResUtils.getResId("m4399_pay_error_commodity_length_exceed"));
            return false;
        }
        return true;
    }

    private boolean checkInitialized() {
        if (!OperateInitializer.initialized) {
            reportFailure(ResUtils.getResId("m4399_login_error_not_inited"));
            return false;
        }

        return true;
    }

    /**
     * Both overloads end the session with code 5. This one takes a resource id, the other a ready
     * text.
     */
    private void reportFailure(int resID) {
        RechargeManager.getInstance()
                .finishWithResult(new Result<Void>(5, false, resID));
    }

    private void reportFailure(String message) {
        RechargeManager.getInstance()
                .finishWithResult(new Result<Void>(5, false, message));
    }
}
