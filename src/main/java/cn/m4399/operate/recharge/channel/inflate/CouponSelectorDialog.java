/*
 * Coupon picker dialog that stores the chosen coupon id in the order, then redraws the coupon
 * entry and the order info through the inflater it reaches via the click listener.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;

import cn.m4399.operate.recharge.coupon.CouponSelector;

public class CouponSelectorDialog extends CouponSelector {
    public final CouponEntryClickListener clickListener;

    public CouponSelectorDialog(CouponEntryClickListener clickListener, Activity activity, int amount, String couponId) {
        super(activity, amount, couponId);
        this.clickListener = clickListener;
    }

    @Override
    public void onCouponSelected(String couponId) {
        // The id is stored before both redraws, because each of them reads the coupon from the
        // order.
        clickListener.inflater.getRecharge().setCouponId(couponId);

        CouponChannelInflater.refreshCouponStatic(clickListener.inflater, clickListener.activity, clickListener.view);
        clickListener.inflater.fillOrderInfo(clickListener.view);
    }
}
