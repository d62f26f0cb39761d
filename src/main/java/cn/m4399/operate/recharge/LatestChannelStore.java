/*
 * Persists the id of the last used recharge channel under a single PrefsStore key, so a later
 * recharge can try that channel first.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.PrefsStore;

/**
 * The store for the latest used recharge channel.
 */

public class LatestChannelStore {
    public static final String LATEST_CHANNEL_KEY = "PayPref.KEY_LATEST_CHANNEL";

    public static String getLatestChannel(String fallback) {
        // fallback is handed to PrefsStore and is the value used when no channel has been saved.
        return PrefsStore.get(LATEST_CHANNEL_KEY, fallback);
    }

    public static void saveLatestChannel(String channelId) {
        PrefsStore.put(LATEST_CHANNEL_KEY, channelId);
    }
}
