/*
 * Defines the column names of the order table as constants, each equal to its own field name.
 * OrderDatabase uses them to build its WHERE, ORDER BY, delete and update clauses. They must stay
 * in step with the CREATE TABLE statement there, whose column order also fixes the positional
 * insert.
 */
package cn.m4399.operate.recharge.order.history;

import android.provider.BaseColumns;

/**
 * Column names of the order table.
 */
public final class OrderColumns implements BaseColumns {
    public static final String userId = "userId";
    public static final String userName = "userName";
    public static final String serverId = "serverId";
    public static final String gameName = "gameName";
    public static final String gameUnion = "gameUnion";
    public static final String money = "money";
    public static final String commodity = "commodity";
    public static final String mark = "mark";
    public static final String passThrough = "passThrough";
    public static final String supportExcess = "supportExcess";
    public static final String channelId = "channelId";
    /**
     * payId is the table's primary key, so an insert that repeats an existing payId is ignored.
     */
    public static final String payId = "payId";
    public static final String payable = "payable";
    public static final String couponId = "couponId";
    public static final String couponName = "couponName";
    public static final String couponAmount = "couponAmount";
    public static final String createAt = "createAt";
    public static final String status = "status";
    /**
     * DeliveryNotifier treats 0 as successful delivery and any other value as failure.
     */
    public static final String deliverState = "deliverState"; // The state of delivery
}
