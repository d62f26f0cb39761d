/*
 * Builds the payment panel: a title bar with a help tool, the order details, the user name, a row
 * of channel chips and a coupon entry. The coupon entry's label and state depend on the user's
 * coupons, the chosen coupon and the current channel. A channel picked from the chips or from the
 * selector dialog goes through selectChannel. That method writes the channel id and a best coupon
 * into the order returned by getRecharge(), then redraws the order info and the coupon entry. The
 * static wrappers let the separate listener, dialog and callback classes reach the private
 * methods.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.CouponApi;
import cn.m4399.operate.Filter;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.ChannelListener;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.help.HelpFragment;
import cn.m4399.operate.support.app.AbsActivity;

import java.util.ArrayList;
import java.util.List;

public class CouponChannelInflater extends BaseRechargePanel {
    public static void bindDialogDismissStatic(CouponChannelInflater inflater, Activity activity, View view, CouponListDialog dialog) {
        inflater.bindDialogDismiss(activity, view, dialog);
    }

    public static void refreshCouponStatic(CouponChannelInflater inflater, Activity activity, View view) {
        inflater.updateCouponEntry(activity, view);
    }

    public static void applyChannelStatic(CouponChannelInflater inflater, Activity activity, View view, ChannelRank chip, ChannelListener listener) {
        inflater.selectChannel(activity, view, chip, listener);
    }

    @Override
    public void inflate(final AbsActivity activity, View view,
                        final ChannelListener listener) {
        initTitleBar(activity, view)
                .setTitle(ResUtils.getString("m4399_pay_action"))
                .setToolClickListener(ResUtils.layout("m4399_pay_entry_fragment_tools"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //转场
                        activity.replaceFragment(new HelpFragment(), true);
                    }
                });
        fillOrderInfo(view);

        fillUserName(view);
        setupChips(activity, view, listener);

        // The coupon entry is drawn last, from the channel id already stored in the order.
        updateCouponEntry(activity, view);
    }

    private View.OnClickListener couponClickListener(final Activity activity, final View view) {
        return new CouponEntryClickListener(CouponChannelInflater.this, activity, view);
    }

    /**
     * Picks one of several entry states: "none" when the user has no coupons, the chosen coupon's
     * quota when one is selected, otherwise a state that depends on channel support and on whether
     * the order supports excess. The click listener is rebound on every refresh.
     */
    private void updateCouponEntry(final Activity activity, final View view) {
        final Order2 order = getRecharge();
        final View identifier = view.findViewById(ResUtils.viewId("m4399_pay_coupon_entry"));
        if (!getCouponInfo().hasCoupons()) {
            // The user does not have any coupon.
            setCouponIndicator(activity, view, identifier,
                    ResUtils.localize(ResUtils.getString("m4399_pay_coupon_none_available")), false, true);
        } else if (order.hasCouponSelected()) {
            // The user have chose a coupon.
            Coupon coupon = order.getSelectedCoupon();
            setCouponIndicator(activity, view, identifier, ResUtils.formatString(
                    ResUtils.getString("m4399_pay_coupon_selected"), coupon.quota),
                    true, true);
        } else {
            // No coupon has been selected yet.
            List<Coupon> coupons = getCouponInfo()
                    .filterCoupons(new Filter<Coupon>() {
                        @Override
                        public boolean accept(Coupon coupon) {
                            // Only coupons that match the order's current channel are counted
                            // here.
                            return order.matchesChannel(order.getChannelId(), coupon);
                        }
                    });
            boolean hasCoupons = coupons.size() > 0;
            if (order.getChannel().isSupported()) {
                if (order.order.supportExcess()) {
                    // The entry is marked available only when at least one channel coupon exists;
                    // for example, 3 matching coupons fill the count format with 3.
                    setCouponIndicator(activity, view, identifier, hasCoupons ?
                            ResUtils.formatString(
                                    ResUtils.getString("m4399_pay_coupon_available_fmt"), coupons.size()) :
                            ResUtils.localize(ResUtils.getString("m4399_pay_coupon_none_available")),
                            hasCoupons, true);
                } else {
                    // When the order does not support excess, coupons are checked against the
                    // order amount instead. If some match, the entry shows the money-unavailable
                    // text and is disabled with its arrow hidden. If none match, it shows the
                    // "none" text and stays enabled.
                    List<Coupon> listMoney = getCouponInfo()
                            .filterCoupons(new Filter<Coupon>() {
                                @Override
                                public boolean accept(Coupon coupon) {
                                    return order.matchesAmount(order.getAmount(), coupon);
                                }
                            });
                    boolean hasMoneyCoupons = listMoney.size() > 0;
                    setCouponIndicator(activity, view, identifier,
                            ResUtils.localize(hasMoneyCoupons ?
                                    ResUtils.getString("m4399_pay_coupon_money_unavailable") :
                                    ResUtils.getString("m4399_pay_coupon_none_available")),
                            false, !hasMoneyCoupons);
                }
            } else {
                // An unsupported channel gets the same count-or-none state as the excess branch.
                setCouponIndicator(activity, view, identifier, hasCoupons ?
                        ResUtils.formatString(
                                ResUtils.getString("m4399_pay_coupon_available_fmt"), coupons.size()) :
                        ResUtils.localize(ResUtils.getString("m4399_pay_coupon_none_available")),
                        hasCoupons, true);
            }
        }
        // While setCouponIndicator has disabled the entry, touches do not trigger this listener.
        identifier.setOnClickListener(couponClickListener(activity, view));
    }

    /**
     * available sets the text's enabled state and picks the arrow drawable; listenable enables the
     * whole entry and shows or hides the arrow.
     */
    private void setCouponIndicator(Activity activity, View view, View identifier, String indicator,
                                    boolean available, boolean listenable) {
        TextView indicatorView = (TextView) identifier.findViewById(ResUtils.viewId("m4399_pay_coupon_indicator"));
        ImageView arrowView = (ImageView) identifier.findViewById(ResUtils.viewId("m4399_pay_coupon_arrow"));

        indicatorView.setText(indicator);
        indicatorView.setEnabled(available);
        identifier.setEnabled(listenable);

        arrowView.setImageResource(available ?
                ResUtils.drawableId("m4399_ope_pay_selector_coupon") :
                ResUtils.drawableId("m4399_ope_pay_selector_obtain_coupon"));
        arrowView.setVisibility(listenable ? View.VISIBLE : View.GONE);

        // The "none" state is detected by comparing against the same localized string the callers
        // pass in. Every caller that shows that text therefore also starts a query for coupons the
        // user can obtain.
        if (indicator.equals(ResUtils.localize(
                ResUtils.getString("m4399_pay_coupon_none_available"))))
            loadCouponObtain(activity, view, identifier);
    }

    /**
     * CouponLoadCallback shows or hides the obtain link inside the entry once the query answers.
     */
    private void loadCouponObtain(Activity activity, View rootView, View identifier) {
        CouponApi.query(new CouponLoadCallback(CouponChannelInflater.this, identifier, activity, rootView));
    }

    private void bindDialogDismiss(Activity activity, View view, CouponListDialog dialog) {
        // Closing the coupon list dialog refetches the coupon pay list and, through
        // ObtainResultCallback, redraws the panel.
        dialog.setOnDismissListener(new DialogDismissListener(CouponChannelInflater.this, activity, view));
    }

    private void setupChips(Activity activity, View view, ChannelListener listener) {
        // The model is built from the channel id already stored in the order.
        ChannelChipModel model = new ChannelChipModel(getRecharge().getChannelId());

        ChipGroup group = (ChipGroup) view.findViewById(ResUtils.viewId("m4399_pay_chip_group"));
        // Arguments are evaluated left to right, so getVisibleChannels() runs first and may move
        // selectedIndex to the extra chip before it is read. With two featured chips and an extra
        // selection, index 2 is passed.
        group.setItems(model.getVisibleChannels(),
                model.selectedIndex,
                model.getChannelCount());
        group.setItemClickListener(new ChipSelectListener(CouponChannelInflater.this, activity,
                model, group, view, listener));
    }

    private void selectChannel(Activity activity, View view, ChannelRank chip, ChannelListener listener) {
        // The channel id must be stored first, because both the coupon lookup and
        // updateCouponEntry's channel filter read it from the order.
        getRecharge().setChannelId(chip.channelId);
        String bestCouponId = RechargeManager.getInstance().findCouponFor(chip.channelId);
        // Any coupon chosen earlier is replaced by the best coupon for the new channel.
        getRecharge().setCouponId(bestCouponId);

        fillOrderInfo(view);
        updateCouponEntry(activity, view);
    }

    /**
     * Inner class, so its constructor can read the inflater's getChannels().
     */
    public class ChannelChipModel {
        public static final int MAX_FEATURED = 2;

        public final List<ChannelRank> featuredChannels = new ArrayList<>();
        public final List<ChannelRank> otherChannels = new ArrayList<>();
        public ChannelRank selectedChannel;
        public int selectedIndex = -1;

        /**
         * Walks the channels in list order and merges consecutive channels of equal rank into one
         * ChannelRank. A chip is featured while fewer than MAX_FEATURED are featured and it is
         * supported; otherwise it goes to otherChannels. For example, ranks [1, 1, 2, 3], all
         * supported, give featured [rank 1 with two channels, rank 2] and other [rank 3].
         */
        public ChannelChipModel(String selected) {
            List<PayChannel> channels = getChannels().getChannels();
            ChannelRank chip = null;
            for (int i = 0; i < channels.size(); i++) {
                PayChannel channel = channels.get(i);
                // Only the previous chip is compared, so equal ranks that are not adjacent become
                // separate chips.
                if (chip == null || channel.rank != chip.rank) {
                    chip = new ChannelRank(channel, selected);
                    // Support is checked when the chip is created, from its first channel, before
                    // any later channel is merged in.
                    if (featuredChannels.size() < MAX_FEATURED && chip.isSupported()) {
                        featuredChannels.add(chip);
                        if (chip.containsLeaf(selected)) {
                            selectedIndex = featuredChannels.indexOf(chip);
                        }
                    } else {
                        otherChannels.add(chip);
                    }
                } else {
                    chip.merge(channel);
                    // The selected leaf may arrive with a later merged channel, so the featured
                    // index is also set here if it is still unset.
                    if (selectedIndex < 0 && featuredChannels.contains(chip) && chip.containsLeaf(selected)) {
                        selectedIndex = featuredChannels.indexOf(chip);
                    }
                }
            }
            // With no selected id, selectedChannel stays null and only featured chips are visible.
            if (TextUtils.isEmpty(selected)) return;
            // The first non-featured chip holding the selected channel becomes the extra visible
            // chip.
            for (ChannelRank ch : otherChannels) {
                if (ch.containsLeaf(selected)) {
                    // The selected isn't in featured channels.
                    selectedChannel = ch;
                    break;
                }
            }
        }

        /**
         * Returns false when the chip has the same rank as the current extra selection.
         */
        public boolean changeSelection(ChannelRank channel) {
            // If selected the same channel, not select it.
            boolean picked = selectedChannel == null || selectedChannel.rank != channel.rank;
            // Selection is compared by rank, not by object, so a different ChannelRank of the same
            // rank is not picked.
            if (picked) {
                selectedChannel = channel;
            }
            return picked;
        }

        public int getChannelCount() {
            // Two more than the featured chip count; for example, two featured chips give 4.
            return featuredChannels.size() + 2;
        }

        /**
         * With an extra selection this returns a new list and moves selectedIndex to its last
         * slot. Without one, it returns the featured list itself and leaves selectedIndex
         * unchanged.
         */
        public List<ChannelRank> getVisibleChannels() {
            List<ChannelRank> visibleChannels;
            if (selectedChannel != null) {
                visibleChannels = new ArrayList<>(featuredChannels);
                visibleChannels.add(selectedChannel);
                selectedIndex = visibleChannels.size() - 1;
            } else {
                visibleChannels = featuredChannels;
            }
            return visibleChannels;
        }

        public List<ChannelRank> getOtherChannels() {
            // The live list is returned, not a copy.
            return otherChannels;
        }
    }
}
