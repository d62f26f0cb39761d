/*
 * Maps a recharge order to and from one database row. fromOrder copies the signed-in user, the
 * game names from the config, the order's fields and its coupon, stamps the recording time and
 * marks delivery unknown. toValues flattens the fields into the positional array the database
 * binds, and fromCursor reads them back by column name through OrderColumns. All three must cover
 * the same nineteen fields.
 */
package cn.m4399.operate.recharge.order.history;

import android.database.Cursor;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ConfigResponse;
import cn.m4399.operate.Order2;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.recharge.coupon.Coupon;

/**
 * One row of the order table. toValues and fromCursor follow the CREATE TABLE order of
 * OrderDatabase (payable before payId), which inserts bind by position.
 */
public class OrderDbModel {
    /** deliverState before the server says: only 0 counts as delivered. */
    public static final int DELIVER_UNKNOWN = -1;

    public String userId;
    public String userName;
    public String serverId;
    public String gameName;
    public String gameUnion;
    public int money;
    public String commodity;
    public String mark;
    public String passThrough;
    /**
     * 1 when the order allows excess payment, 0 otherwise, so the flag fits an integer column.
     */
    public int supportExcess;
    public String channelId;
    public int payable;
    public String payId;
    public String couponId;
    public String couponName;
    public int couponAmount;
    /**
     * The recording time in epoch milliseconds, kept as a decimal string.
     */
    public String createAt;
    /**
     * The order status as Order2 reports it. RechargeDeliveryHistory posts status 0 at once, and
     * OrderHistory.saveKey writes 1.
     */
    public int status;
    public int deliverState;

    public static OrderDbModel fromOrder(Order2 order) {
        OrderDbModel model = new OrderDbModel();
        UserInfo2 user = AppContext.getInstance().getUserInfo();
        ConfigResponse.OperateConfig config = AppContext.getInstance().getOperateConfig();
        // The user fields come from whoever is signed in when this runs, not from the order
        // itself.
        model.userId = user.uid;
        model.userName = user.name;
        model.serverId = user.server;
        // With no operate config, both game names are stored as empty strings.
        model.gameName = config == null ? "" : config.gameName;
        model.gameUnion = config == null ? "" : config.gameUnion;
        model.money = order.getMoney();
        model.commodity = order.getCommodity().toPlainText();
        model.mark = order.getMark();
        // passThrough comes from the inner order's mark, while mark above comes from
        // Order2.getMark; the two are stored in separate columns.
        model.passThrough = order.order.mark();
        model.supportExcess = order.order.supportExcess() ? 1 : 0;
        model.channelId = order.getChannelId();
        model.payable = order.getPayable();
        model.payId = order.getOrderNo();
        // An order without a coupon stores an empty id and name and an amount of 0, so these
        // columns are never null from this path.
        Coupon coupon = order.getCoupon();
        model.couponId = coupon == null ? "" : coupon.id;
        model.couponName = coupon == null ? "" : coupon.name;
        model.couponAmount = coupon == null ? 0 : coupon.quota;
        model.createAt = String.valueOf(System.currentTimeMillis());
        model.status = order.getStatus();
        // Every row built here starts with delivery unknown; only a later status update changes
        // it.
        model.deliverState = DELIVER_UNKNOWN;
        return model;
    }

    /**
     * Positional: each slot must match the table's column at the same index. Adding or moving a
     * field here means changing the table definition in step, or values bind to the wrong columns.
     */
    public Object[] toValues() {
        return new Object[]{
                userId, userName, serverId, gameName, gameUnion, money, commodity,
                mark, passThrough, supportExcess, channelId, payable,
                payId, couponId, couponName, couponAmount, createAt,
                status, deliverState
        };
    }

    /**
     * The cursor must already be on a row. Columns are found by name, so the table's column order
     * does not matter here. getColumnIndexOrThrow throws IllegalArgumentException if a column is
     * missing from the cursor.
     */
    public static OrderDbModel fromCursor(Cursor cursor) {
        OrderDbModel model = new OrderDbModel();
        model.userId = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.userId));
        model.userName = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.userName));
        model.serverId = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.serverId));
        model.gameName = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.gameName));
        model.gameUnion = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.gameUnion));
        model.money = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.money));
        model.commodity = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.commodity));
        model.mark = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.mark));
        model.passThrough = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.passThrough));
        model.supportExcess = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.supportExcess));
        model.channelId = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.channelId));
        model.payable = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.payable));
        model.payId = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.payId));
        model.couponId = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.couponId));
        model.couponName = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.couponName));
        model.couponAmount = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.couponAmount));
        model.createAt = cursor.getString(cursor.getColumnIndexOrThrow(OrderColumns.createAt));
        model.status = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.status));
        model.deliverState = cursor.getInt(cursor.getColumnIndexOrThrow(OrderColumns.deliverState));
        return model;
    }

    @Override
    public String toString() {
        // Prints only the identifying and state fields, leaving out the user and coupon fields.
        return "OrderDbModel{payId='" + payId + "', mark='" + mark + "', money=" + money
                + ", channelId='" + channelId + "', status=" + status + ", deliverState=" + deliverState + '}';
    }
}
