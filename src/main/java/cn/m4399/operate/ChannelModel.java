/*
 * Describes one recharge channel for the payment screen. bindChannel fills the id, the configured
 * PayChannel and the RechargeHandler from a single channel id. The layout, panel inflator, confirm
 * text and confirm action are public fields that a subclass or caller sets. The getters hand these
 * values to the code that renders the channel and runs its confirm step.
 */
package cn.m4399.operate;

import android.view.View;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.inflate.BaseRechargePanel;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsActivity;

public abstract class ChannelModel {
    public String channelId;
    public PayChannel channel;
    public int layoutId;
    public BaseRechargePanel inflator;
    public int confirmText;
    public ConfirmAction confirmAction;
    public RechargeHandler payImpl;

    /**
     * Both lookups use the same id, so channel and payImpl always describe one channel, and
     * calling this again rebinds all three fields.
     */
    public void bindChannel(String channelId) {
        this.channelId = channelId;
        this.channel = RechargeManager.getInstance().getConfig().findChannel(channelId);
        this.payImpl = RechargeHandler.forType(channelId);
    }

    public int getConfirmText() {
        return confirmText;
    }

    public BaseRechargePanel getInflator() {
        return inflator;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public RechargeHandler getPayImpl() {
        return payImpl;
    }

    /**
     * Calls getClass on inflator, confirmAction and payImpl, so it throws NullPointerException
     * unless all three have been set.
     */
    @Override
    public String toString() {
        return "ChannelModel{" +
                "id='" + channelId + '\'' +
                ", layoutId=" + layoutId +
                ", inflator=" + inflator.getClass().getName() +
                ", confirmText=" + confirmText +
                ", confirmAction=" + confirmAction.getClass().getName() +
                ", payImpl=" + payImpl.getClass().getName() +
                '}';
    }

    /**
     * The action performed on confirm.
     */
    public interface ConfirmAction {
        void confirm(AbsActivity activity, View panel, Order2 order2, PayCallback<PayStatusInfo> callback);
    }

    public ConfirmAction getConfirmAction() {
        return confirmAction;
    }
}
