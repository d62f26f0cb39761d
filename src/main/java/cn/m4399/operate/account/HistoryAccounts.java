/*
 * Keeps recently used accounts as one comma-separated string in a properties store, newest first.
 * Adding an account moves it to the front, removes its older copy and cuts the list to MAX_HISTORY
 * entries.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.PropertiesFile;

public class HistoryAccounts {
    public static final String HISTORY_STORE = "history_accounts";
    public static final String KEY_ACCOUNTS = "accounts";

    public static final int MAX_HISTORY = 5;

    public static void addHistoryAccount(String account) {
        PropertiesFile accounts = PropertiesFile.open(HISTORY_STORE);
        String history = accounts.getString(KEY_ACCOUNTS, "");
        if (history == null) {
            accounts.putValue(KEY_ACCOUNTS, account);
            return;
        }

        // Example: stored "b,a,c,d,e,f" with account "a" gives "a,b,c,d,e"; "a" is skipped, and
        // after four others the rest are dropped.
        String[] as = history.split(",");
        StringBuilder sb = new StringBuilder(account);
        int i = 0;
        for (String s : as) {
            // Skipped entries do not count toward the limit, so removing a duplicate leaves room
            // for one more older account.
            if (account.equals(s)) {
                continue;
            }
            if (i < MAX_HISTORY - 1) {
                sb.append(",").append(s);
                i++;
            }
        }
        String newHistory = sb.toString();
        accounts.putValue(KEY_ACCOUNTS, newHistory).save();
    }

    /**
     * Returns the stored comma-separated list, newest first.
     */
    public static String getHistoryAccounts() {
        PropertiesFile accounts = PropertiesFile.open(HISTORY_STORE);
        return accounts.getString(KEY_ACCOUNTS, "");
    }
}
