/*
 * Builds the payment help screen: a navigation bar whose return button goes back and whose tool
 * button opens the order history, a list describing each configured pay channel, a hotline that
 * dials on tap, and a contact line that is copied on tap. Channel data and the hotline are read
 * from the RechargeManager config when initViews runs. ChannelItemHolder fills each list row. The
 * static helpers let the anonymous listeners reach the fragment's navigation methods.
 */
package cn.m4399.operate.recharge.help;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.BaseViewHolder;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.DialogBuilder;

import java.util.List;

public class HelpFragment extends AbsFragment {
    @Override
    public int getLayoutRes() {
        return ResUtils.getLayoutId("m4399_pay_help_fragment");
    }

    @Override
    public void initViews() {
        // The tool layout id passed below picks the button shown on the bar; tapping that button
        // pushes a new HistoryFragment with animation.
        new DialogBuilder(findView(ResUtils.getViewId("m4399_navigation_bar")))
                .setTitle(ResUtils.getStringId("m4399_pay_help_fragment_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack(HelpFragment.this);
                    }
                })
                .setToolClickListener(
                        ResUtils.getLayoutId("m4399_pay_status_fragment_abnormal_tools"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startFragment(
                                        HelpFragment.this,
                                        new HistoryFragment(),
                                        true
                                );
                            }
                        }
                );

        // The channel list comes straight from the recharge config; the adapter binds each element
        // into a ChannelItemHolder inflated from the item layout.
        List<PayChannel> channels = RechargeManager.getInstance().getConfig().getChannels();
        ListView channelList = findView(ResUtils.getViewId("m4399_pay_help_channel_list"));
        channelList.setAdapter(
                new CheckableListAdapter<>(
                        channelList,
                        channels,
                        ChannelItemHolder.class,
                        ResUtils.getLayoutId("m4399_pay_help_channel_item")
                )
        );

        ((TextView) findView(ResUtils.getViewId("m4399_pay_help_tel")))
                .setText(HotlineHelper.getDisplayHotline());
        // The tel view shows the display form of the hotline, while the click dials the raw
        // hotline through HotlineHelper.dial.
        setOnClick(
                ResUtils.getViewId("m4399_pay_help_tel"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HotlineHelper.dial(getActivity());
                    }
                }
        );

        // qq is final so the listener can read it; the text the view shows at tap time is passed
        // to EmptyChecker.copyText, then the copy-success toast is shown.
        final TextView qq = findView(ResUtils.getViewId("m4399_pay_help_qq"));
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyChecker.copyText(qq.getText().toString());
                ToastUtils.showToast(ResUtils.getStringId("m4399_ope_copy_qq_success"));
            }
        });
    }

    /**
     * Row holder for the channel list: bindViews caches the two text views once per row view, and
     * bind then fills them with the channel's shortName and intro.
     */
    public static class ChannelItemHolder extends BaseViewHolder<PayChannel> {
        public TextView nameView;
        public TextView contentView;

        @Override
        public void bindViews(View convertView) {
            nameView = (TextView) convertView.findViewById(ResUtils.getViewId("m4399_pay_help_item_name"));
            contentView = (TextView) convertView.findViewById(ResUtils.getViewId("m4399_rec_help_item_content"));
        }

        @Override
        public void bind(int position, PayChannel item) {
            nameView.setText(item.shortName);
            contentView.setText(item.intro);
        }
    }

    /**
     * Forwards to showFragment on the given fragment so the anonymous listeners above can open
     * another screen; true animates the transition.
     */
    public static void startFragment(HelpFragment self, Fragment fragment, boolean isAnimated) {
        self.showFragment(fragment, isAnimated);
    }

    /**
     * Forwards to the given fragment's goBack, which the navigation bar's return listener uses.
     */
    public static void goBack(HelpFragment self) {
        self.goBack();
    }
}
