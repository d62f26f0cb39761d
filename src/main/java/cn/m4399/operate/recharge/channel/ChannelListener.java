/*
 * One callback, carrying the chosen channel's id, for the page that shows recharge channels.
 */
package cn.m4399.operate.recharge.channel;

/**
 * The page showing a recharge channel: told when the player picks another channel (its id), so
 * it rebuilds the channel's views and confirm action.
 */
public interface ChannelListener {
    void onChannelLoaded(String channelId);
}
