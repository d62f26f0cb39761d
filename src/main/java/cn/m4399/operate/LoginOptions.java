/*
 * LoginHelper2 passes the phone number as the title and the found accounts as items.
 */
package cn.m4399.operate;

import java.util.List;

/**
 * Asked to choose when the one-tap login finds several accounts on the phone number; the chosen
 * entry's login() finishes it.
 */
public interface LoginOptions {
    void onItems(String title, List<ConfigInfo> items);
}
