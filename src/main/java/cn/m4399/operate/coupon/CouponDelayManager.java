/*
 * Holds one session's coupon popup state. check posts the device id and the user's state to the
 * coupon list url; on a code-200 answer it stores delay_time and raises the new flag, and only
 * then passes the result on. Callers read getDelaySeconds and isNew afterwards, and can clear the
 * flag with setNew(false).
 */
package cn.m4399.operate.coupon;

/**
 * Made anew on every AppContext.init; holds the coupon popups' delay state for that session.
 */
public class CouponDelayManager {
    /**
     * Fixed when the instance is built, so callers can measure elapsed time from it.
     */
    private final long createdAt = System.currentTimeMillis();

    public long getCreatedAt() {
        return createdAt;
    }

    private int delaySeconds;
    private boolean newCoupon;

    /** Asks whether a coupon waits for this user; code 200 in the answer means one does. */
    public void check(final cn.m4399.operate.PayCallback<cn.m4399.operate.support.network.Response> callback) {
        // The request runs asynchronously, so the fields change only when the answer arrives.
        // Reading them right after check returns still gives the old values.
        cn.m4399.operate.support.network.RequestBuilder.post()
                .setUrl(cn.m4399.operate.CouponApi.AVAILABLE_LIST_URL)
                .addBodyParam("device", cn.m4399.operate.AppContext.getInstance().getDeviceId())
                .addBodyParam("state", cn.m4399.operate.AppContext.getInstance().getUserInfo().state)
                .executeAsync(new cn.m4399.operate.PayCallback<cn.m4399.operate.support.network.Response>() {
                    @Override
                    public void onResult(cn.m4399.operate.Result<cn.m4399.operate.support.network.Response> result) {
                        org.json.JSONObject json = result.getData() == null ? null : result.getData().getJson();
                        // Any other code, a null response or a missing JSON body leaves both
                        // fields as they were. A 200 answer without delay_time stores 0 seconds.
                        if (json != null && json.optInt("code", 0) == 200) {
                            delaySeconds = json.optInt("delay_time", 0);
                            newCoupon = true;
                        }
                        // The caller's callback always runs, on success or failure, and only after
                        // the fields are updated, so it can read them.
                        callback.onResult(result);
                    }
                });
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public boolean isNew() {
        return newCoupon;
    }

    public void setNew(boolean newCoupon) {
        this.newCoupon = newCoupon;
    }
}
