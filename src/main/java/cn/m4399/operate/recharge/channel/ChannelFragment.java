/*
 * Generic payment channel screen. The layout comes from the channel model, and initViews lets the
 * channel's inflater fill the root view, with this fragment as its listener. It then wires the
 * confirm button to the channel's confirm action, with a callback into handlePayResult.
 * onChannelLoaded rebuilds the main-level channel and rewires the button.
 */
package cn.m4399.operate.recharge.channel;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsActivity;

public class ChannelFragment extends AbsPayFragment
        implements ChannelListener {
    /**
     * Static accessor so the anonymous click listener can pass the root view to the confirm
     * action.
     */
    public static View getRootView(ChannelFragment fragment) {
        return fragment.rootView;
    }

    @Override
    public int getLayoutRes() {
        return channel.getLayoutId();
    }

    @Override
    public void initViews() {
        // Inflates the channel's input views into the root view.
        AbsActivity activity = (AbsActivity) getActivity();
        channel.getInflator().inflate(activity, this.rootView, this);
        bindConfirmButton();
    }

    public void bindConfirmButton() {
        // Confirm button, submitting the order through the channel's confirm action.
        TextView confirm = (TextView) findView(ResUtils.id("m4399_pay_tv_confirm"));
        confirm.setText(channel.getConfirmText());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbsActivity activity = (AbsActivity) getActivity();
                // The action is looked up at click time, so a channel replaced by onChannelLoaded
                // takes effect on the next click.
                channel.getConfirmAction().confirm(activity, getRootView(ChannelFragment.this),
                        order, new PayCallback<PayStatusInfo>() {
                            @Override
                            public void onResult(Result<PayStatusInfo> result) {
                                handlePayResult(result);
                            }
                        });
            }
        });
    }

    @Override
    public void onChannelLoaded(String channelId) {
        // Recreate the top-level channel and re-bind the confirm button.
        super.channel = new ChannelFactory().createChannel(order.getChannelId(), ChannelFactory.TYPE_MAIN);
        bindConfirmButton();
    }
}
