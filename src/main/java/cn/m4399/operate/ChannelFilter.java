/*
 * Classifies payment channel ids for the checkout code. A channel is payable when a
 * RechargeHandler is registered for its id, card channels come from a fixed list, and coupons go
 * with every payable channel except the id "0".
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * What the code knows of channel ids: which it can pay through, which are prepaid cards, which
 * take coupons.
 */
public class ChannelFilter {
    /** Prepaid card channels (YikatongRecharge): fixed card values, card serial and password. */
    public static final List<String> CARD_CHANNELS = Arrays.asList("160", "161", "162", "163", "222");

    /** A channel a RechargeHandler is registered for. */
    public static boolean isValid(String channelId) {
        // An empty or null id is rejected before the handler table is consulted.
        return !TextUtils.isEmpty(channelId) && RechargeHandler.ORDER_HANDLERS.get(channelId) != null;
    }

    /** Card channels, whose allowed amounts are the card values (see PayChannel). */
    public static boolean isSupported(String channelId) {
        return CARD_CHANNELS.contains(channelId);
    }

    /** Every payable channel but the coin exchange ("0") takes coupons (guess). */
    public static boolean acceptsCoupon(String channelId) {
        return isValid(channelId) && !"0".equals(channelId);
    }

    /** Card channels are inquired at the session's stored inquiry URL. */
    public static boolean isStoredUrlChannel(String channelId) {
        // Uses the same list as isSupported, so the two answers always agree.
        return isSupported(channelId);
    }
}
