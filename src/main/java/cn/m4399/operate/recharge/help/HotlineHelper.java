/*
 * Supplies the customer-service number from the recharge config, in raw form for dialing and in a
 * display form where each comma becomes a localized forwarding string, e.g. "A,B" shows as A, that
 * string, then B.
 */
package cn.m4399.operate.recharge.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.recharge.RechargeManager;

public class HotlineHelper {
    /**
     * 客服电话
     */
    public static String getHotline() {
        return RechargeManager.getInstance().getConfig().hotline;
    }

    public static String getDisplayHotline() {
        return getHotline().replace(
                ",",
                ResUtils.getString(ResUtils.getStringId("m4399_pay_help_tel_forwarding"))
        );
    }

    /**
     * Opens the dialer with the raw number, commas kept, launched through
     * ToastUtils.startActivity.
     */
    public static void dial(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse(String.format("tel:%s", getHotline())));
        ToastUtils.startActivity(activity, intent);
    }
}
