package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.support.app.ProgressDialog;

/**
 * Closing the coupon list may have added new coupons. This listener refreshes the order's coupons
 * behind a loading dialog.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final CouponChannelInflater inflater;
    public final Activity activity;
    public final View view;

    public DialogDismissListener(CouponChannelInflater inflater, Activity activity, View view) {
        this.inflater = inflater;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The coupon dialog has closed; reload the coupons for this order.
        final CouponManager coupons = RechargeManager.getInstance().getCouponStore();
        final ProgressDialog progress = ProgressDialog.showProgress(activity,
                ResUtils.getString("m4399_ope_loading"));
        // The pay list is fetched again for the order's amount. The progress dialog is dismissed
        // in the callback.
        coupons.fetchPayList(inflater.getRecharge().getMoney(), new ObtainResultCallback(DialogDismissListener.this, progress, coupons));
    }
}
