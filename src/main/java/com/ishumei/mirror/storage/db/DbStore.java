/*
 * Wraps one SQLiteDatabase. query forwards to SQLiteDatabase.query without grouping, and
 * prepareTable creates a table whose columns come from a ContentValues' keys.
 */
package com.ishumei.mirror.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Queries and tables of the library's database.
 */
public final class DbStore {
    public final SQLiteDatabase database;

    public DbStore(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy, String limit) {
        // groupBy and having are always null here.
        return database.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /** Creates the table when it is missing, with a text column for each of the values' keys. */
    public void prepareTable(String table, ContentValues values) {
        StringBuilder columns = new StringBuilder();
        // Columns follow the key set's iteration order, and all are TEXT whatever the value types:
        // keys ex and url give "ex TEXT, url TEXT".
        for (String key : values.keySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(key).append(" TEXT");
        }
        // IF NOT EXISTS leaves an existing table unchanged, even if its columns differ from these
        // keys. An empty ContentValues yields "()", which SQLite rejects with an exception.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
