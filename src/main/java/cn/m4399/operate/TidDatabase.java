/*
 * SQLite helper for the file tid.db at schema version 1, with one table whose rows are keyed by
 * the (imei, imsi) pair.
 */
package cn.m4399.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored tid and key, one row for each device (IMEI and IMSI); a later save replaces it.
 */
public final class TidDatabase extends SQLiteOpenHelper {

    public TidDatabase(Context context) {
        super(context, "tid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what makes replaceOrThrow in save overwrite the earlier row
        // for the same imei and imsi instead of adding a second one.
        db.execSQL("CREATE TABLE tid (imei TEXT, imsi TEXT, tid TEXT, key TEXT, PRIMARY KEY (imei, imsi))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String imei, String imsi, String tid, String key) {
        ContentValues values = new ContentValues();
        values.put("imei", imei);
        values.put("imsi", imsi);
        values.put("tid", tid);
        values.put("key", key);
        // replaceOrThrow raises an SQLException on failure instead of returning -1, so callers see
        // a failed write as an exception.
        getWritableDatabase().replaceOrThrow("tid", null, values);
    }
}
