/*
 * Queries the coupon list and reduces the answer to success or failure for the caller.
 */
package cn.m4399.operate;

/**
 * Whether the user has a coupon to use: succeeds only when the coupon list has one available.
 */
public class CouponRequest {
    public void request(final PayCallback<Void> callback) {
        CouponApi.query(new PayCallback<CouponApi.CouponResult>() {
            @Override
            public void onResult(Result<CouponApi.CouponResult> result) {
                if (result.isSuccess() && result.getData().available) {
                    callback.onResult(Result.SUCCESS);
                } else {
                    // A successful query with no available coupon becomes CODE_FAILED_OVER; a
                    // failed query passes on its own code and message.
                    callback.onResult(new Result<Void>(result.isSuccess() ? Result.CODE_FAILED_OVER : result.getCode(),
                            false, result.getMessage()));
                }
            }
        });
    }
}
