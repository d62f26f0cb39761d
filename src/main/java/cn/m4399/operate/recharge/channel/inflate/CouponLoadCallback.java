/*
 * Handles the CouponApi answer for a coupon entry that shows no available coupons. The entry's
 * obtain link is shown or hidden according to whether the result reports coupons available, and
 * tapping it goes to CouponObtainListener, which reads this callback's fields to open the coupon
 * list.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.CouponApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

public class CouponLoadCallback implements PayCallback<CouponApi.CouponResult> {
    public final CouponChannelInflater inflater;
    public final View container;
    public final Activity activity;
    public final View rootView;

    public CouponLoadCallback(CouponChannelInflater inflater, View container, Activity activity, View rootView) {
        this.inflater = inflater;
        this.container = container;
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onResult(Result<CouponApi.CouponResult> data) {
        // The link is looked up inside the coupon entry container, not in the root view.
        TextView obtain = (TextView) container.findViewById(ResUtils.viewId("m4399_pay_coupon_obtain"));
        obtain.setVisibility(data.getData().available ? View.VISIBLE : View.GONE);
        obtain.setOnClickListener(new CouponObtainListener(CouponLoadCallback.this));
    }
}
