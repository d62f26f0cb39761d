/*
 * Stores order records in a SQLite file inside the app's private directory, with one table per
 * instance. The constructor resolves or creates the file, prepares fixed SQL strings, and calls
 * ensureTable, which either creates the table or prunes rows older than expireMillis. The outcome
 * is kept in available, and each public operation returns early when it is false. Every operation
 * opens its own connection through openWritable or openReadable, runs its statement (writes inside
 * a transaction), and closes the connection. All queries go through queryWhere, which adds a WHERE
 * clause and newest-first ordering to a SELECT of every column.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkContext;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Database helper for OrderDbModel.
 */
public class OrderDatabase {
    /**
     * A fair read/write lock; it is held only while a connection is being opened, not while the
     * statements that follow are run.
     */
    public final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    public final Lock readLock = rwLock.readLock();
    public final Lock writeLock = rwLock.writeLock();

    public final File databaseFile;
    public final boolean available;
    public final String tableName;
    /**
     * Maximum row age in milliseconds, applied only when the table already exists at construction.
     * Being an int, it can express at most about 24.8 days.
     */
    public final int expireMillis;
    public final String insertSql;
    public final String querySql;
    public final String orderBySql;

    public OrderDatabase(String databaseName, String tableName, int expireMillis) {
        databaseFile = getDatabaseFile(databaseName);
        // Without a backing file the helper cannot work, so construction fails with an unchecked
        // SQLException.
        if (null == databaseFile) {
            throw new SQLException("Create database failed!");
        }

        this.tableName = tableName;
        this.expireMillis = expireMillis;
        // Positional insert with one placeholder per column. model.toValues() must return values
        // in CREATE TABLE order, which differs from OrderColumns because payable comes before
        // payId. OR IGNORE skips a row whose payId already exists.
        insertSql = "INSERT OR IGNORE INTO " + tableName
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        querySql = "SELECT * FROM " + tableName;
        // Newest first by createAt; because createAt is a VARCHAR, values are ordered and compared
        // as text.
        orderBySql = "ORDER BY " + OrderColumns.createAt + " DESC";

        boolean ready = false;
        try {
            ready = ensureTable();
        } catch (SQLException e) {
            Logger.e("Init database error: " + e.getMessage());
        }

        // available stays false if ensureTable reports an unusable connection or throws, so the
        // object still exists but every operation returns early.
        available = ready;
    }

    /**
     * The column order here sets the positional order that insertSql relies on.
     */
    private String buildCreateTableSql() {
        return "CREATE TABLE " + tableName + " (userId VARCHAR(32), "
                + "userName VARCHAR(64), "
                + "serverId VARCHAR(8), "
                + "gameName VARCHAR, "
                + "gameUnion VARCHAR(16), "
                + "money INTEGER, "
                + "commodity VARCHAR, "

                + "mark VARCHAR(32), "
                + "passThrough VARCHAR, "
                + "supportExcess INTEGER, "
                + "channelId VARCHAR(8), "
                + "payable INTEGER, "

                + "payId VARCHAR(32) PRIMARY KEY, "
                + "couponId VARCHAR, "
                + "couponName VARCHAR, "
                + "couponAmount INTEGER, "
                + "createAt VARCHAR(64), "

                + "status INTEGER, "
                + "deliverState INTEGER)";
    }

    private File getDatabaseFile(String databaseName) {
        // getDir with mode 0 returns the app-private directory, which the platform names
        // app_databases; mkdirs is the fallback if it still doesn't exist.
        File dir = SdkContext.getAppContext().getDir("databases", 0);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        File databaseFile = new File(dir.getAbsoluteFile() + File.separator + databaseName);
        // An empty file is created in advance, and openOrCreateDatabase later initializes it as a
        // new database.
        if (!databaseFile.exists()) {
            try {
                if (!databaseFile.createNewFile()) {
                    databaseFile = null;
                }
            } catch (IOException e) {
                databaseFile = null;
                Logger.e(e.getMessage());
            }
        }

        return databaseFile;
    }

    /**
     * Make sure the target table exists, create it if it isn't.
     *
     * @throws SQLException With error message.
     */
    private boolean ensureTable() throws SQLException {
        // A closed or read-only connection counts as not ready, so available ends up false.
        SQLiteDatabase database = openWritable();
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            return false;
        }

        // A row count above zero means the table already exists; DISTINCT merges the rows that
        // indexes on the same table would add.
        Cursor cursor = database.rawQuery("SELECT DISTINCT tbl_name from sqlite_master "
                + "WHERE tbl_name = '" + tableName + "'", null);
        String tableSql = buildCreateTableSql();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // For example, with expireMillis 604800000 and a current time of 1700000000000,
                // rows whose createAt is below "1699395200000" are deleted.
                String expirationTime = String.valueOf(System.currentTimeMillis() - expireMillis);
                int deleted = database.delete(tableName, OrderColumns.createAt + "<?", new String[]{
                        expirationTime
                });
                Logger.d("Remove %s expired items", deleted);
            } else {
                database.execSQL(tableSql);
            }
            cursor.close();
        } else {
            database.execSQL(tableSql);
        }

        database.close();
        return true;
    }

    private SQLiteDatabase openWritable() {
        // The lock covers only the open call and is released before the caller uses the
        // connection.
        writeLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e("Open database error: %s", e.getMessage());
            return null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Insert a new OrderDbModel into database.
     *
     * @param model A new OrderDbModel.
     */
    public void insert(OrderDbModel model) {
        SQLiteDatabase database = openWritable();
        // Returns silently when the helper or the connection is unusable, and nothing is inserted.
        if (!available || database == null || !database.isOpen()) {
            return;
        }
        database.beginTransaction();
        try {
            // A duplicate payId is skipped by OR IGNORE. Other SQL errors are printed, and the
            // transaction rolls back because setTransactionSuccessful is never reached.
            database.execSQL(insertSql, model.toValues());
            Logger.i("Add a new OrderDbModel %s in %s: ", model, tableName);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.close();
    }

    private SQLiteDatabase openReadable() {
        readLock.lock();
        try {
            return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e("Open database error: %s", e.getMessage());
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Query an OrderDbModel by mark.
     *
     * @param mark Mark.
     * @return Matched OrderDbModel.
     */
    public OrderDbModel[] queryByMark(String mark) {
        // Double quotes inside the mark are escaped so it stays a single literal
        String whereClause = "WHERE " + OrderColumns.mark + "=\"" + String.valueOf(mark).replace("\"", "\"\"") + "\"";
        // String.valueOf turns a null mark into the text "null", so it matches rows whose mark is
        // that string, not SQL NULL.
        return queryWhere(whereClause);
    }

    /**
     * Query orders whose status is 2 or 3.
     *
     * @return Matched orders.
     */
    public OrderDbModel[] queryForDelivery() {
        String whereClause =
                "WHERE (" + OrderColumns.status + "=2 OR " + OrderColumns.status + "=3)";
        return queryWhere(whereClause);
    }

    /**
     * Return all data in the database.
     *
     * @return All the order models in the database.
     */
    public OrderDbModel[] queryAll() {
        // An empty clause leaves only the ordering, so every row is returned, newest first.
        return queryWhere("");
    }

    /**
     * Query orders whose status is 2 or 0.
     *
     * @return Matched orders.
     */
    public OrderDbModel[] queryUnfinished() {
        String whereClause =
                "WHERE (" + OrderColumns.status + "=2 OR " + OrderColumns.status + "=0)";
        return queryWhere(whereClause);
    }

    /**
     * Query target OrderDbModel in the database.
     *
     * @param whereClause Where clause including "WHERE", or empty.
     * @return Matched OrderDbModel.
     */
    private OrderDbModel[] queryWhere(String whereClause) {
        // Starts as an empty array, so callers get a zero-length result rather than null when the
        // helper or the connection is unusable.
        OrderDbModel[] models = new OrderDbModel[0];

        SQLiteDatabase database = openReadable();
        if (!available || database == null || !database.isOpen()) {
            return models;
        }
        Cursor cursor =
                database.rawQuery(querySql + " " + whereClause + " " + orderBySql, null);
        Logger.d("Query Model: %s", querySql + " " + whereClause + " " + orderBySql);
        if (cursor != null) {
            // The array is sized from the row count, and each moveToNext fills the next slot
            // through OrderDbModel.fromCursor.
            models = new OrderDbModel[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                models[index++] = OrderDbModel.fromCursor(cursor);
            }
            cursor.close();
        }
        database.close();

        return models;
    }

    /**
     * Delete record by pay id from database.
     *
     * @param payId The pay id to locate the record.
     */
    public void deleteByPayId(String payId) {
        SQLiteDatabase database = openWritable();
        if (!available || database == null || !database.isOpen()) {
            return;
        }
        database.beginTransaction();
        try {
            Logger.e("Delete an OrderDbModel: " + payId);
            // A payId with no matching row deletes nothing and is not treated as an error.
            database.delete(tableName, OrderColumns.payId + "=?", new String[]{payId});
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.close();
    }

    /**
     * Query orders by payment status.
     *
     * @param state The payment state.
     * @return Matched orders.
     */
    public OrderDbModel[] queryByStatus(int state) {
        // state is an int, so the clause compares numbers; for example, state 2 gives WHERE
        // status=2.
        String whereClause = "WHERE " + OrderColumns.status + "=" + state;
        return queryWhere(whereClause);
    }

    /**
     * Update status for order id in the database.
     *
     * @param payId          The identify of target order.
     * @param paymentStatus  The payment state.
     * @param deliveryStatus The delivery state.
     */
    public void updateStatus(String payId, int paymentStatus, int deliveryStatus) {
        SQLiteDatabase database = openWritable();
        if (!available || database == null || !database.isOpen()) {
            return;
        }
        // Both columns are always overwritten together, so to change only one of them the caller
        // must pass the current value of the other.
        ContentValues values = new ContentValues();
        values.put(OrderColumns.status, paymentStatus);
        values.put(OrderColumns.deliverState, deliveryStatus);
        database.beginTransaction();
        try {
            Logger.d("Update OrderDbModel in %s: %s, %s", tableName, payId, paymentStatus);
            // Only the row with this payId changes; an unknown payId updates zero rows without
            // error.
            database.update(tableName, values, OrderColumns.payId + "=?", new String[]{
                    payId
            });
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        database.close();
    }
}
