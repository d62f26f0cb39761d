/*
 * Finishes the coupon refetch started when the coupon list dialog closes. The progress dialog is
 * closed first. Then, if the fetch succeeded and the store holds coupons, the best coupon for the
 * order's current channel replaces the chosen one, and the order info and coupon entry are
 * redrawn.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Dialog;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.CouponManager;

public class ObtainResultCallback implements PayCallback<Void> {
    public final DialogDismissListener listener;
    public final Dialog dialog;
    public final CouponManager couponManager;

    public ObtainResultCallback(DialogDismissListener listener, Dialog dialog, CouponManager couponManager) {
        this.listener = listener;
        this.dialog = dialog;
        this.couponManager = couponManager;
    }

    @Override
    public void onResult(Result<Void> data) {
        // The progress dialog is closed whatever the result, so a failed fetch still removes it.
        dialog.dismiss();
        // On failure or an empty coupon store, the order and the panel are left as they were.
        if (data.isSuccess() && couponManager.getCoupons().size() > 0) {

            String bestCouponId = RechargeManager.getInstance().findCouponFor(listener.inflater.getRecharge().getChannelId());
            listener.inflater.getRecharge().setCouponId(bestCouponId);

            listener.inflater.fillOrderInfo(listener.view);
            CouponChannelInflater.refreshCouponStatic(listener.inflater, listener.activity, listener.view);
        }
    }
}
