/*
 * A lazily built singleton. The first getInstance creates an in-memory SQLite database, creates
 * net_error_t if it is absent, and wraps the database in the DbStore that every caller shares.
 */
package com.ishumei.mirror.storage.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The library's one database, kept in memory for the process (no file: nothing hands the
 * library a context). Its table net_error_t holds the last network error, columns in the order
 * NetErrorDao reads them.
 */
public final class DbManager {
    public static DbManager instance;
    public final DbStore store;

    private DbManager() {
        // create(null) makes a database with no file, so its rows last only as long as the
        // process.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE IF NOT EXISTS net_error_t (ex TEXT, url TEXT, net TEXT, t TEXT, dns TEXT)");
        store = new DbStore(database);
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public DbStore getStore() {
        return store;
    }
}
