/*
 * Registers itself with the UserInfoManager when constructed and clears its map on every
 * notification, whatever the argument, so even setting the same user again empties it.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Per-user status values (popups shown, flags); emptied whenever the signed-in user changes.
 */
public class StatusCache implements Observer {
    private final Map<String, Object> values = new HashMap<>();

    public StatusCache(UserInfoManager infoManager) {
        infoManager.addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        values.clear();
    }
}
