package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;

import java.util.List;

/**
 * Applies a channel picked from the full list. Picking the current channel does nothing except
 * close the dialog.
 */
public class ChannelSelectorDialog extends ChannelSelector {
    public final ChipSelectListener chipListener;

    public ChannelSelectorDialog(ChipSelectListener chipListener, Activity activity, List channels) {
        super(activity, channels);
        this.chipListener = chipListener;
    }

    @Override
    public void onChannelSelected(ChannelRank channel) {
        if (!channel.containsLeaf(chipListener.inflater.getRecharge().getChannelId())) {
            // The chip group is updated even when the extra visible chip already shows this channel,
            // so the highlight follows the applied channel.
            chipListener.model.changeSelection(channel);
            chipListener.group.addChip(channel);
            CouponChannelInflater.applyChannelStatic(chipListener.inflater, chipListener.activity, chipListener.rootView, channel, chipListener.listener);
            chipListener.listener.onChannelLoaded(channel.channelId);
        }
        dismiss();
    }
}
