package cn.m4399.operate.coupon;

/**
 * Made anew on every AppContext.init; holds the coupon popups' delay state for that session.
 */
public class CouponDelayManager {
    private final long createdAt = System.currentTimeMillis();

    public long getCreatedAt() {
        return createdAt;
    }
}
