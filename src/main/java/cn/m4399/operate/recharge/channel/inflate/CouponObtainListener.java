/*
 * Opens the coupon list dialog for the signed-in user's uid when the obtain link is tapped. A
 * dismiss listener is attached so that closing the dialog refetches coupons and refreshes the
 * panel.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.coupon.CouponListDialog;

public class CouponObtainListener implements View.OnClickListener {
    public final CouponLoadCallback loadCallback;

    public CouponObtainListener(CouponLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onClick(View view) {
        final CouponListDialog dialog = new CouponListDialog(loadCallback.activity,
                AppContext.getInstance().getUserInfo().uid);
        dialog.show();
        CouponChannelInflater.bindDialogDismissStatic(loadCallback.inflater, loadCallback.activity, loadCallback.rootView, dialog);
    }
}
