/*
 * Parses the pay settings once, in the constructor, into final fields. A null object is read as
 * empty: that leaves no channels, so isInvalid answers true and the default channel is the empty
 * string.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The recharge part of the game config (pay_config): the pay channels by id, sorted by rank, the
 * default channel, the order history URL, the game currency and the service hotline.
 * Key names are read from the code's use (guess): channels, default_channel, history_url,
 * currency, hotline.
 */
public class RechargeConfig {
    public final List<PayChannel> channels = new ArrayList<>();
    public final String defaultChannel;
    public final String historyUrl;
    public final Currency currency;
    public final String hotline;

    public RechargeConfig(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // Each key of the channels object is a channel id; entries whose value is not an object
        // are skipped.
        JSONObject list = json.optJSONObject("channels");
        if (list != null) {
            Iterator<String> ids = list.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject item = list.optJSONObject(id);
                if (item != null) {
                    channels.add(new PayChannel(id, item));
                }
            }
        }
        // Ascending rank; Collections.sort is stable, so channels with equal rank keep the order
        // in which the JSON keys were iterated.
        Collections.sort(channels, new Comparator<PayChannel>() {
            @Override
            public int compare(PayChannel a, PayChannel b) {
                return a.rank - b.rank;
            }
        });
        // Only when the key is absent does the first channel after sorting become the default:
        // ranks 3 and 1 for ids "a" and "b" give "b".
        defaultChannel = json.optString("default_channel", channels.isEmpty() ? "" : channels.get(0).id);
        historyUrl = json.optString("history_url", "");
        currency = Currency.parse(json.optJSONObject("currency"));
        hotline = json.optString("hotline", "");
    }

    /** No channel to pay through. */
    public boolean isInvalid() {
        return channels.isEmpty();
    }

    public List<PayChannel> getChannels() {
        // Returns the list itself, not a copy, so changes made by a caller are seen by findChannel
        // and isInvalid.
        return channels;
    }

    public List<PayChannel> getChannelList() {
        return getChannels();
    }

    public PayChannel findChannel(String id) {
        for (PayChannel channel : channels) {
            if (channel.id.equals(id)) {
                // First match in rank order; null when no channel has this id, including when id
                // is null.
                return channel;
            }
        }
        return null;
    }
}
