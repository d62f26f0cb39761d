/*
 * Keeps at most one network error in the net_error_t table and hands it back once. saveError trims
 * each value and replaces any existing row inside a transaction. takeError reads a row into a
 * NetError and then empties the table, so a later call finds nothing until the next save.
 */
package com.ishumei.mirror.netstore;

import android.content.ContentValues;
import android.database.Cursor;

public class NetErrorDao {

    // 初始化database
    public com.ishumei.mirror.storage.db.DbStore database = com.ishumei.mirror.storage.db.DbManager.getInstance().getStore();

    /**
     * 获取 错误信息，取出后清空表
     */

    public NetError takeError() {
        NetError error = null;
        Cursor cursor = null;
        try {
            cursor = database.query("net_error_t", null, null, null, null, "1");

            if (cursor.moveToNext()) {
                error = new NetError();
                // Columns are read by position, so the table must list ex, url, net, t, dns in
                // that order for each value to reach the right setter.
                String ex = cursor.getString(0);
                String url = cursor.getString(1);
                String net = cursor.getString(2);
                String t = cursor.getString(3);
                String dns = cursor.getString(4);
                error.setException(ex);
                error.setUrl(url);
                error.setNetwork(net);
                error.setTime(t);
                error.setDns(dns);
                // Clearing the whole table after the read means each saved error is returned at
                // most once.
                database.getDatabase().delete("net_error_t", null, null);
            }


        } catch (Throwable e) {
            com.ishumei.mirror.util.LogUtils.log(e);
            // Any failure, even one after the row was read, yields null rather than a partly
            // filled record.
            return null;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignore) {

            }
        }


        return error;
    }

    /***
     * 保存错误信息，表中只保留最新一条
     */
    public void saveError(String ex, String url, String net, String dns) {
        try {
            database.getDatabase().beginTransaction();
            // A null argument throws here; the catch logs it and nothing is saved.
            if (ex.length() > 10000) {
                ex = ex.substring(0, 10000);
            }

            if (url.length() > 1000) {
                url = url.substring(0, 1000);
            }

            if (net.length() > 100) {
                net = net.substring(0, 100);
            }

            if (dns.length() > 200) {
                dns = dns.substring(0, 200);
            }


            ContentValues cv = new ContentValues();

            cv.put("ex", ex);
            cv.put("net", net);
            cv.put("url", url);
            cv.put("t", System.currentTimeMillis() + "");
            cv.put("dns", dns);
            database.prepareTable("net_error_t", cv);
            // Deleting before inserting keeps only the newest row; if either step fails,
            // endTransaction runs without setTransactionSuccessful and the old row is kept.
            database.getDatabase().delete("net_error_t", null, null);
            database.getDatabase().insert("net_error_t", null, cv);
            database.getDatabase().setTransactionSuccessful();
        } catch (Throwable e) {
            com.ishumei.mirror.util.LogUtils.log(e);
        } finally {
            try {
                database.getDatabase().endTransaction();
            } catch (Throwable e) {
                com.ishumei.mirror.util.LogUtils.log(e);
            }
        }
    }

}
