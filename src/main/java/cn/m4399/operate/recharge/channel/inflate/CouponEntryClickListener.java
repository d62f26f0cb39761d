/*
 * Opens the coupon selector when the coupon entry is tapped. The order's current amount and chosen
 * coupon id are passed in, and the dialog later reaches the inflater and panel view through this
 * listener's fields.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.view.View;

public class CouponEntryClickListener implements View.OnClickListener {
    public final CouponChannelInflater inflater;
    public final Activity activity;
    public final View view;

    public CouponEntryClickListener(CouponChannelInflater inflater, Activity activity, View view) {
        this.inflater = inflater;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // The amount and coupon id are read at tap time, so they reflect channel changes made
        // after this listener was created.
        new CouponSelectorDialog(CouponEntryClickListener.this, activity, inflater.getRecharge().getAmount(),
                inflater.getRecharge().getCouponId()).show();
    }
}
