/*
 * Routes taps on the channel chip group. The select-entry chip opens a dialog listing the channels
 * that are not shown as chips. Any other chip applies the visible channel at the tapped position
 * to the order and reports its id to the channel listener. The fields carry what the dialog needs
 * to repeat that same work when the user picks a channel there.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.channel.ChannelListener;

public class ChipSelectListener implements ChipGroup.OnChipClickListener {
    public final CouponChannelInflater.ChannelChipModel model;
    public final ChipGroup group;
    public final Activity activity;
    public final CouponChannelInflater inflater;
    public final View rootView;
    public final ChannelListener listener;

    public ChipSelectListener(CouponChannelInflater inflater, Activity activity, CouponChannelInflater.ChannelChipModel model, ChipGroup group, View rootView, ChannelListener listener) {
        super();
        this.inflater = inflater;
        this.model = model;
        this.group = group;
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
    }

    @Override
    public void onChipClick(ChipGroup group, View v, int position) {
        // The entry chip is recognised by its view id, not by its position, so its place in the
        // group does not matter here.
        if (v.getId() == ResUtils.viewId("m4399_pay_chip_select_entry")) {
            new ChannelSelectorDialog(ChipSelectListener.this, activity, model.getOtherChannels()).show();
        } else {
            // position indexes getVisibleChannels(), which has the extra selected channel appended
            // when there is one; with two featured chips and one extra, position 2 is the extra.
            ChannelRank chip = model.getVisibleChannels().get(position);
            CouponChannelInflater.applyChannelStatic(inflater, activity, rootView, chip, listener);
            listener.onChannelLoaded(chip.channelId);
        }
    }
}
