/*
 * Runs one coupon query through CouponApi. When the answer succeeds and marks coupons available,
 * it shows a toast with the new-coupon string; any other outcome is silent.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.CouponApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ToastUtils;

/**
 * After the login notice: asks whether the signed-in user has coupons to use and, when so, tells
 * the user.
 */
public final class CouponPopManager {
    private CouponPopManager() {
    }

    public static void fetchNewCoupon() {
        CouponApi.query(new PayCallback<CouponApi.CouponResult>() {
            @Override
            public void onResult(Result<CouponApi.CouponResult> result) {
                // isSuccess is tested first, so getData is read only on a successful result.
                if (result.isSuccess() && result.getData().available) {
                    ToastUtils.show(ResUtils.getString(ResUtils.stringId("m4399_ope_coupon_new_available")));
                }
            }
        });
    }
}
