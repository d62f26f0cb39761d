/*
 * Wraps the immutable Order with the changing state of one pay flow. The amount starts as the
 * order's and may change. The channel and coupon are stored only as ids and looked up in
 * RechargeManager on every call, so they follow its current config and coupon store. Many methods
 * are plain aliases of one another.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;

import java.util.HashMap;
import java.util.Map;

/**
 * One recharge session: the game's order plus what the player picks on the pay screens (channel,
 * amount, coupon), the card inputs, the pay mark and the order number the server hands back.
 */
public class Order2 {
    /** The URL orders are posted to (PayOrderSubmitter); RechargeManager treats null as broken. */
    public static final String PAY_URL = "https://pay.example/sdk_pay_notify.php";

    public final Order order;
    /** Extra request fields, e.g. the card serial "kastr" and password "kapwd". */
    public final Map<String, String> params = new HashMap<>();
    public String payUrl = PAY_URL;

    /**
     * Seeded from the order; setMoney changes only the session, never the Order.
     */
    private int money;
    private String channelId;
    private String couponId;
    /**
     * Seeded from the order's mark, which is never null, until setMark replaces it.
     */
    private String mark;
    private String orderNo;
    private Callback callback;

    /** Hears a re-dispatch of the order (after the anti-addiction check passes). */
    public interface Callback {
        void dispatch(String mark, int money, String extra);
    }

    /** Reports a cancelled payment: a coupon already locked for it is unlocked again. */
    public class Reporter {
        public void report(String orderNo, int amount, String channelId) {
            // Looked up when report runs, so the coupon selected at that moment is the one
            // unlocked.
            Coupon coupon = getCoupon();
            if (coupon != null) {
                // The unlock carries the failed-payment result.
                coupon.unlockCoupon(orderNo, amount, Coupon.PAY_RESULT_FAILED);
            }
        }
    }

    public Order2(Order order) {
        this.order = order;
        // Copies the amount and mark so later changes stay on the session.
        this.money = order.money();
        this.mark = order.mark();
    }

    public static Order2 fromOrder(Order order) {
        return new Order2(order);
    }

    // Channel

    public String getChannelId() {
        return channelId;
    }

    public void setChannel(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelId(String channelId) {
        setChannel(channelId);
    }

    public PayChannel getChannel() {
        // Resolved on each call from the manager's current config and never cached here.
        return RechargeManager.getInstance().getConfig().findChannel(channelId);
    }

    public PayChannel getPayChannel() {
        return getChannel();
    }

    public String getPayType() {
        return getChannelId();
    }

    public String getChannelType() {
        return getChannelId();
    }

    /** The channel is configured and can take this session's amount. */
    public boolean supports(String id) {
        PayChannel channel = RechargeManager.getInstance().getConfig().findChannel(id);
        // Checks the given id against this session's amount and the order's excess flag, not
        // against the stored channel.
        return channel != null && channel.isPayable(money, order.supportExcess(), false);
    }

    public boolean isChannelSupported(String id) {
        return supports(id);
    }

    // Amount and commodity

    public int getMoney() {
        return money;
    }

    public int getAmount() {
        return getMoney();
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /** The amount left to pay once the coupon's quota is taken off. */
    public int getPayable() {
        Coupon coupon = getCoupon();
        // For example, money 100 with a quota-10 coupon gives 90; with no coupon the full amount
        // is due.
        return coupon == null ? money : money - coupon.quota;
    }

    public Commodity getCommodity() {
        // A missing commodity becomes an empty name, so Commodity never receives null.
        return new Commodity(order.hasCommodity() ? order.commodity() : "");
    }

    public Commodity getProduct() {
        return getCommodity();
    }

    // Coupon

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCoupon(String couponId) {
        setCouponId(couponId);
    }

    public Coupon getCoupon() {
        // Resolved from the coupon store on every call.
        return RechargeManager.getInstance().getCouponStore().findCouponById(couponId);
    }

    public Coupon getSelectedCoupon() {
        return getCoupon();
    }

    public boolean hasCoupon() {
        return getCoupon() != null;
    }

    public boolean hasCouponSelected() {
        return hasCoupon();
    }

    /** The coupon is active and the amount reaches its minimum. */
    public boolean isCouponUsable(int amount, Coupon coupon) {
        // For example, a coupon with minRecharge 50 fits 50 or more but not 30, and only while
        // isUsable holds.
        return coupon.isUsable() && amount >= coupon.minRecharge;
    }

    /** The channel takes coupons and the coupon fits this session's amount. */
    public boolean isCouponUsable(String channelId, Coupon coupon) {
        // Both the channel filter and the amount check must pass, and the amount is the session's
        // current money.
        return ChannelFilter.acceptsCoupon(channelId) && isCouponUsable(money, coupon);
    }

    public boolean isCouponFor(String channelId, Coupon coupon) {
        return isCouponUsable(channelId, coupon);
    }

    public boolean matchesChannel(String channelId, Coupon coupon) {
        return isCouponUsable(channelId, coupon);
    }

    public boolean isCouponApplicable(String channelId, Coupon coupon) {
        return isCouponUsable(channelId, coupon);
    }

    public boolean isCouponApplicable(int amount, Coupon coupon) {
        return isCouponUsable(amount, coupon);
    }

    public boolean matchesAmount(int amount, Coupon coupon) {
        return isCouponUsable(amount, coupon);
    }

    /** A cancelled payment is reported when its coupon was already locked. */
    public boolean needsReport() {
        Coupon coupon = getCoupon();
        // A coupon not yet marked used needs no unlock, so nothing is reported.
        return coupon != null && coupon.used;
    }

    public Reporter getReporter() {
        return new Reporter();
    }

    // Mark, order number, status

    /** The pay mark: the game's mark, or the one coupon-use hands back. */
    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /** The payment state last applied to the session's status. */
    public int getStatus() {
        // Not stored here: each call reads the manager's status, or its default.
        return RechargeManager.getInstance().getStatusOrDefault().code;
    }

    public void putExtra(String key, CharSequence value) {
        // Stores a String copy, so later edits to the CharSequence do not reach the map; null
        // stays null.
        params.put(key, value == null ? null : value.toString());
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getExtra() {
        // Returns the order's commodity as given, which may be null.
        return order.commodity();
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "Order2{order=" + order + ", money=" + money + ", channelId='" + channelId
                + "', couponId='" + couponId + "', mark='" + mark + "', orderNo='" + orderNo + "'}";
    }
}
