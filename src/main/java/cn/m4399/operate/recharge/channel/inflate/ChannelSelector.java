/*
 * Dialog listing channel ranks in a checkable list. Tapping a supported row reports it through
 * onChannelSelected. The balance channel "0" is the exception while its balance is unknown: the
 * balance is fetched first, the list is rebuilt on success, and an OrderCaptcha is shown on
 * failure. ChannelViewHolder renders each row, dimming unsupported channels, appending the balance
 * to the name of "0" and choosing one state badge by a fixed precedence. Every helper goes through
 * the RechargeManager singleton.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.ChannelFilter;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.BaseViewHolder;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.Filter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.BalanceFetcher;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.order.post.OrderCaptcha;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

public abstract class ChannelSelector extends AbsDialog {

    /**
     * Shared by the adapter and the click listener; list positions index straight into it.
     */
    public final List<ChannelRank> channels;

    public ChannelSelector(Activity activity, List<ChannelRank> channels) {
        super(activity, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_pay_channel_select_dialog"))
                .setWidthRes(ResUtils.dimen("m4399_dialog_width_large"))
                .setCancelable(true));
        // Lets getOwnerActivity supply the context for the captcha dialog shown after a failed
        // balance fetch.
        setOwnerActivity(activity);
        this.channels = channels;
    }

    @Override
    public void setupContent() {
        setOnClick(ResUtils.id("m4399_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView channelList = (ListView) findViewById(ResUtils.id("m4399_pay_channel_rank_list"));
        channelList.setAdapter(new CheckableListAdapter(channelList, channels, ChannelViewHolder.class,
                ResUtils.layout("m4399_pay_channel_rank_item")));

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on unsupported rows are ignored.
                if (channels.get(position).isSupported()) {
                    // The balance channel needs a known balance before it can be selected.
                    if(channels.get(position).getFirstLeaf().equals("0")
                            && getRechargeManager().getBalance()==BalanceFetcher.BalanceCache.NO_BALANCE) {
                        getRechargeManager().fetchBalance(new PayCallback<Double>() {
                            @Override
                            public void onResult(Result<Double> result) {
                                if (result.isSuccess()) {
                                    // Rebuilds the list so the balance shows in the name; the row
                                    // is not selected automatically, so the user taps again.
                                    setupContent();
                                } else {
                                    // The captcha's result handler is empty, so nothing follows
                                    // the captcha from this dialog.
                                    OrderCaptcha captcha = new OrderCaptcha(getOwnerActivity()) {
                                        @Override
                                        public void onCaptchaResult(int status) {
                                        }
                                    };
                                    captcha.show();
                                }
                            }
                        });
                    } else {
                        onChannelSelected(channels.get(position));
                    }
                }
            }
        });
    }

    @Override
    public void setupButtons() {
    }

    public abstract void onChannelSelected(ChannelRank channelRank);

    public static class ChannelViewHolder extends BaseViewHolder<ChannelRank> {
        public NetworkImageView logoView;
        public TextView nameView;
        public TextView stateView;

        @Override
        public void bindViews(View root) {
            logoView = (NetworkImageView) root.findViewById(ResUtils.id("m4399_pay_channel_ico"));
            nameView = (TextView) root.findViewById(ResUtils.id("m4399_pay_channel_name"));
            stateView = (TextView) root.findViewById(ResUtils.id("m4399_pay_channel_state"));
        }

        @Override
        public void bind(int position, ChannelRank item) {
            // Unsupported rows are drawn at half opacity but still get a name and a badge.
            boolean enabled = item.isSupported();

            logoView.setAlpha(enabled ? 1.f : 0.5f);
            nameView.setAlpha(enabled ? 1.f : 0.5f);
            stateView.setAlpha(enabled ? 1.f : 0.5f);

            // Icon
            logoView.setImageUrl(item.channelUrl);

            // The first leaf key drives both the balance name format and the coupon lookups.
            String channelKey = item.getFirstLeaf();
            CharSequence channelName = channelKey.equals("0")
                    ? formatChannelName(item.channelName) : item.channelName;
            nameView.setText(channelName);

            // Coupon or discount
            stateView.setVisibility(View.VISIBLE);
            boolean hasCoupon = hasCoupon(channelKey);
            // Maintenance takes precedence over every other badge, even for supported rows.
            if(item.inMaintenance) {
                stateView.setText(ResUtils.string("m4399_pay_channel_state_maintained"));
                stateView.setBackgroundResource(ResUtils.drawable("m4399_ope_pay_shape_channel_state_invalid"));
                return;
            }
            // For a supported row with a coupon for its key, the badge is "coupon applicable" when
            // ChannelFilter accepts coupons for the key, otherwise the extra text. Without a
            // coupon, it is "coupon inapplicable" when coupons are accepted and
            // hasInapplicableCoupon holds, otherwise the extra text. When no branch applies, the
            // badge is hidden; for example, with no coupon, no coupon acceptance and an empty
            // extra, it is hidden.
            if (enabled) {
                boolean hasExtra = EmptyChecker.notEmpty(new CharSequence[] {item.extra});
                if (hasCoupon) {
                    if (ChannelFilter.acceptsCoupon(channelKey)) {   // Show available coupon
                        stateView.setText(ResUtils.string("m4399_pay_channel_state_coupon_applicable"));
                        stateView.setBackgroundResource(ResUtils.drawable("m4399_ope_pay_shape_channel_state_available"));
                        return;
                    } else if (hasExtra) {
                        stateView.setBackgroundResource(ResUtils.drawable("m4399_ope_pay_shape_channel_state_discount"));
                        stateView.setText(item.extra);
                        return;
                    }
                } else {
                    if (ChannelFilter.acceptsCoupon(channelKey) && hasInapplicableCoupon()) {
                        stateView.setText(ResUtils.string("m4399_pay_channel_state_coupon_inapplicable"));
                        stateView.setBackgroundResource(ResUtils.drawable("m4399_ope_pay_shape_channel_state_available"));
                        return;
                    } else if (hasExtra) { // Show current discount.
                        stateView.setBackgroundResource(ResUtils.drawable("m4399_ope_pay_shape_channel_state_discount"));
                        stateView.setText(item.extra);
                        return;
                    }
                }
            } else {
                // An unsupported row always gets the invalid badge, labelled by whether any coupon
                // applies to its key.
                if (hasCoupon) {
                    stateView.setText(ResUtils.string("m4399_pay_channel_state_coupon_inapplicable"));
                }
                else {
                    stateView.setText(ResUtils.string("m4399_pay_channel_state_money_inapplicable"));
                }
                stateView.setBackgroundResource(
                        ResUtils.drawable("m4399_ope_pay_shape_channel_state_invalid"));
                return;
            }
            // Nothing to show
            stateView.setVisibility(View.GONE);
        }

        /**
         * True when at least one stored coupon passes isCouponApplicable against the session
         * order's amount.
         */
        private boolean hasInapplicableCoupon() {
            return getRechargeManager().getCouponStore().filterCoupons(new Filter<Coupon>() {
                @Override
                public boolean accept(Coupon coupon) {
                    return getRechargeManager().getSession().isCouponApplicable(
                            getRechargeManager().getSession().order.money(), coupon);
                }
            }).size() > 0;
        }

        /**
         * True when at least one stored coupon passes isCouponApplicable for the given channel
         * key.
         */
        private boolean hasCoupon(final String type) {
            return getRechargeManager().getCouponStore().filterCoupons(new Filter<Coupon>() {
                @Override
                public boolean accept(Coupon coupon) {
                    return getRechargeManager().getSession().isCouponApplicable(type, coupon);
                }
            }).size() > 0;
        }

        private CharSequence formatChannelName(String name) {
            // The cast truncates the balance, so 12.9 shows as 12; -1 selects the refresh format,
            // which carries only the name.
            int yb = (int) getRechargeManager().getBalance();
            if(yb==-1) {
                return EmptyChecker.format(
                        ResUtils.string("m4399_pay_channel_youbi_name_fmt_refresh"), new Object[]{name});
            } else return EmptyChecker.format(
                    ResUtils.string("m4399_pay_channel_youbi_name_fmt"), new Object[]{name, yb});
        }
    }

    /**
     * Both accessors resolve to the RechargeManager singleton.
     */
    public static RechargeManager getRechargeManager() {
        return getRechargeManagerImpl();
    }

    public static RechargeManager getRechargeManagerImpl() {
        return RechargeManager.getInstance();
    }
}
