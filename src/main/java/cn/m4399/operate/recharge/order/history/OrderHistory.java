/*
 * Keeps the signed-in player's order rows in OrderDatabase. database() opens the database on first
 * use, with a table name derived from userKey. add, save, saveKey and queryAll all go through that
 * method; if opening failed they do nothing, or queryAll returns an empty array.
 */
package cn.m4399.operate.recharge.order.history;

import android.database.SQLException;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Order2;

/**
 * The signed-in player's orders, kept in OrderDatabase (one table per player, rows older than
 * seven days dropped when it opens). Opened lazily on first use, off the init path.
 */
public class OrderHistory {
    public static final String DATABASE_NAME = "m4399_pay_orders.db";
    /**
     * 604,800,000 ms, which still fits in an int.
     */
    public static final int EXPIRE_MILLIS = 7 * 24 * 60 * 60 * 1000;

    public final String userKey;
    public final String historyUrl;
    private OrderDatabase database;

    public OrderHistory(String userKey, String historyUrl) {
        this.userKey = userKey;
        this.historyUrl = historyUrl;
    }

    /**
     * Synchronized so concurrent first calls open a single database. A failed open leaves the
     * field null, so the next call tries again.
     */
    private synchronized OrderDatabase database() {
        if (database == null) {
            try {
                // The uid is digits; the table name is built into the SQL by OrderDatabase.
                database = new OrderDatabase(DATABASE_NAME, "orders_" + userKey.replaceAll("\\W", "_"), EXPIRE_MILLIS);
            } catch (SQLException e) {
                Logger.e("Open order history failed: %s", e.getMessage());
            }
        }
        return database;
    }

    /** Records an order once the server has given it a number. */
    public void add(Order2 order) {
        OrderDatabase db = database();
        // An order without a server number is skipped, because the status updates find rows by
        // that number.
        if (db != null && order.getOrderNo() != null) {
            db.insert(OrderDbModel.fromOrder(order));
        }
    }

    /** Records the order with the state just applied to it. */
    public void save(Order2 order) {
        OrderDatabase db = database();
        if (db != null && order.getOrderNo() != null) {
            db.insert(OrderDbModel.fromOrder(order));
            // After the insert, the stored status is written again by order number, and delivery
            // is set back to unknown.
            db.updateStatus(order.getOrderNo(), order.getStatus(), OrderDbModel.DELIVER_UNKNOWN);
        }
    }

    /** A cancelled order: only its key is kept, marked cancelled (1). */
    public void saveKey(String key) {
        OrderDatabase db = database();
        if (db != null && key != null) {
            // Changes only the status of a row with this key; no new row is written.
            db.updateStatus(key, 1, OrderDbModel.DELIVER_UNKNOWN);
        }
    }

    public OrderDbModel[] queryAll() {
        OrderDatabase db = database();
        // Never returns null: if the database cannot be opened, the result is an empty array.
        return db == null ? new OrderDbModel[0] : db.queryAll();
    }
}
