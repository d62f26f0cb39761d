/*
 * Immutable value for one payment request: the amount, the game's mark, the commodity and whether
 * excess payment is allowed. The two mark constants are not applied here.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * What the game asks to be paid: amount in yuan, its own order mark (passed through to its
 * server) and the commodity name. Built by OperateCenter.recharge; RechargeValidator checks it.
 */
public class Order {
    /** The order table stores mark as VARCHAR(32). */
    public static final int MARK_MAX_LENGTH = 32;
    /** Characters a mark may hold (guess: letters, digits, '-' and '_'). */
    public static final String MARK_CHARSETS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";

    private final int money;
    private final String mark;
    private final String commodity;
    private final boolean supportExcess;

    public Order(int money, String mark, String commodity, boolean supportExcess) {
        this.money = money;
        // A null mark becomes empty, so mark() never returns null.
        this.mark = mark == null ? "" : mark;
        // Commodity is kept as given, null included; hasCommodity treats null and empty alike.
        this.commodity = commodity;
        this.supportExcess = supportExcess;
    }

    public int money() {
        return money;
    }

    public String mark() {
        return mark;
    }

    public String commodity() {
        return commodity;
    }

    public boolean hasCommodity() {
        return !TextUtils.isEmpty(commodity);
    }

    /** Whether the player may pay more than the order's amount. */
    public boolean supportExcess() {
        return supportExcess;
    }

    @Override
    public String toString() {
        // A null commodity prints as null inside the quotes.
        return "Order{money=" + money + ", mark='" + mark + "', commodity='" + commodity
                + "', supportExcess=" + supportExcess + '}';
    }
}
