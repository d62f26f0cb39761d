/*
 * Groups one or more pay channels into a single selectable chip. The first channel supplies the
 * id, name, icon url, rank, intro text and default flag, and each channel merged in later adds
 * only its id as a leaf. The group counts as supported if any leaf is supported by the current
 * session order. It stays in maintenance only while every leaf is, and it sorts by ascending rank.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.PayChannel;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.HashSet;
import java.util.Set;

public class ChannelRank extends ViewBinder implements Comparable<ChannelRank> {
    public final String channelId;
    public final String channelName;
    public final String channelUrl;
    public final int rank;
    public boolean inMaintenance;
    public final String extra;
    public final boolean defaultOne;
    public final Set<String> leaves = new HashSet<>();

    public ChannelRank(PayChannel channel, String defaultId) {
        channelId = channel.id;
        leaves.add(channelId);
        channelName = channel.shortName;
        channelUrl = channel.iconUrl;
        rank = channel.rank;
        extra = channel.introduction;
        inMaintenance = channel.inMtState;
        defaultOne = channelId.equals(defaultId);
    }

    public void merge(PayChannel channel) {
        leaves.add(channel.id);

        // For example, if the first leaf is in maintenance and the merged one is not, true &&
        // false gives false, so the group is no longer in maintenance.
        inMaintenance = inMaintenance && channel.inMtState;
    }

    public boolean containsLeaf(String id) {
        return leaves.contains(id);
    }

    public boolean isSupported() {
        for (String leaf : leaves) {
            if (isLeafSupported(leaf)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ChannelRank{" +
                "id='" + channelId + '\'' +
                ", name='" + channelName + '\'' +
                ", url='" + channelUrl + '\'' +
                ", rank=" + rank +
                ", inMtState=" + inMaintenance +
                ", supported=" + isSupported() +
                ", defaultOne=" + defaultOne +
                ", leaves=" + leaves +
                '}';
    }

    public boolean isInMaintenance() {
        return inMaintenance;
    }

    private boolean isLeafSupported(String id) {
        return RechargeManager.getInstance().getSession().isChannelSupported(id);
    }

    /**
     * The set is never empty because the constructor adds the first id, but with a HashSet, which
     * leaf comes first is not defined.
     */
    public String getFirstLeaf() {
        // At least one leaf child.
        return leaves.iterator().next();
    }

    @Override
    public int compareTo(ChannelRank o) {
        return rank - o.rank;
    }

    @Override
    public void bindView(View container) {
        // Sets only the name and icon and does not call the base bindView, so no tag is set here.
        TextView payChar = container.findViewById(ResUtils.viewId("chip_name"));
        payChar.setText(channelName);
        NetworkImageView logo = container.findViewById(ResUtils.viewId("chip_ico"));
        logo.setImageUrl(channelUrl);
    }
}
