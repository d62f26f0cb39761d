/*
 * Supplies the shared parts of a recharge channel panel. Subclasses implement inflate to fill a
 * container view, and use these helpers to do three things: wire the title bar's return action to
 * the activity's back handling, show the user name, payable amount, struck-through original price
 * and commodity text, and make optional views clickable. The order, coupon store and channel
 * config come from the RechargeManager singleton, and user info comes from AppContext. Those must
 * be set up before any panel is inflated, and each read sees the current session rather than a
 * value held by the panel.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Order2;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.ChannelListener;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.DialogBuilder;

public abstract class BaseRechargePanel {
    public abstract void inflate(AbsActivity act, View container, ChannelListener listener);

    /**
     * Returns the builder so a subclass can chain more settings, such as the title.
     */
    public DialogBuilder initTitleBar(final AbsActivity act, final View container) {
        return new DialogBuilder(container)
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.onBackPressed();
                    }
                });
    }

    public void fillUserName(View container) {
        final TextView userName = container.findViewById(ResUtils.viewId("tv_user_name"));
        userName.setText(getUserInfo().name);
    }

    public final Order2 getRecharge() {
        return RechargeManager.getInstance().getSession();
    }

    public final UserInfo2 getUserInfo() {
        return AppContext.getInstance().getUserInfo();
    }

    public void fillOrderInfo(View container) {
        Order2 recharge = getRecharge();
        TextView payableView = container.findViewById(ResUtils.viewId("tv_payable_value"));
        payableView.setText(String.valueOf(recharge.getPayable()));

        TextView originFee = container.findViewById(ResUtils.viewId("tv_origin_fee"));
        // The original amount is shown only when a coupon applies and the channel does not hide
        // it. Otherwise the label is emptied so a value from an earlier fill does not remain on
        // screen.
        if (recharge.hasCoupon()) {
            if (!recharge.getChannel().isOriginMoneyHidden()) {
                // Show origin money label
                originFee.setText(ResUtils.format(ResUtils.stringId("m4399_pay_order_origin_money"),
                        new Object[]{recharge.getMoney()}));
                originFee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                originFee.setText("");
            }
        } else {
            originFee.setText("");
        }

        // The commodity name
        TextView commodity = container.findViewById(ResUtils.viewId("m4399_pay_status_order_commodity"));
        commodity.setText(recharge.getCommodity().toHtmlText());
    }

    public final CouponManager getCouponInfo() {
        return RechargeManager.getInstance().getCouponStore();
    }

    /**
     * Does nothing when the panel has no view with this id, so a layout can leave out an optional
     * button.
     */
    public final void bindClick(View panel, int viewId, View.OnClickListener onClick) {
        View target = panel.findViewById(viewId);
        if (null != target) {
            target.setClickable(true);
            target.setFocusable(true);
            target.setOnClickListener(onClick);
        }
    }

    public final RechargeConfig getChannels() {
        return RechargeManager.getInstance().getConfig();
    }
}
