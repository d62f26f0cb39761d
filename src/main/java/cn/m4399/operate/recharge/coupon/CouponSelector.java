/*
 * Dialog that loads coupons for an amount, shows them with usable ones first, and reports the
 * choice through onCouponSelected, where an empty id means no coupon. setupContent wires the close
 * and refresh buttons and starts the first load. Each load spins the refresh icon, calls
 * fetchPayList on the manager from RechargeManager, then shows the list, a placeholder or a
 * network error. Coupons are wrapped as CouponItem with usable and selected flags computed from
 * the recharge session, and CouponViewHolder binds them through CouponAdapter. A no-coupon header
 * row is added at most once, and only when some coupon is usable.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 优惠券选择器。
 */
public abstract class CouponSelector extends AbsDialog {
    /**
     * Sent to fetchPayList only. Usability is judged against the session's amount instead.
     */
    public final int amount;
    /**
     * Compared with equals in several places, so it must be non-null. The empty string means no
     * coupon is selected.
     */
    public final String selectedCouponId;
    /**
     * The same ListView is reused on refresh, so this flag keeps the header from being added
     * twice.
     */
    public boolean headerAdded;

    public CouponSelector(Activity activity, int amount, String selectedCouponId) {
        super(activity, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_pay_coupon_selector"))
                .setWidthRes(ResUtils.dimen("m4399_ope_coupon_select_width"))
                .setCancelable(true));
        // The owner activity is needed later for inflating the header and converting dp values.
        setOwnerActivity(activity);
        this.amount = amount;
        this.selectedCouponId = selectedCouponId;
    }

    @Override
    public void setupContent() {
        setOnClick(ResUtils.id("m4399_ope_coupon_selector_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnClick(ResUtils.id("m4399_ope_coupon_selector_refresh"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCoupons();
            }
        });
        loadCoupons();
    }

    @Override
    public void setupButtons() {
    }

    private void loadCoupons() {
        final View refreshView = findViewById(ResUtils.id("m4399_ope_coupon_selector_refresh"));
        // The animation is cleared in the callback whatever the outcome.
        refreshView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                ResUtils.anim("m4399_rec_loading_anim")));

        // Whatever CouponManager subclass this returns decides the fetch, so a cached manager
        // answers from its cache without a request.
        final CouponManager couponManager = RechargeManager.getInstance().getCouponStore();
        couponManager.fetchPayList(amount, new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                refreshView.clearAnimation();
                if (result.isSuccess()) {
                    List<Coupon> coupons = couponManager.getCoupons();
                    // A successful fetch with no coupons shows the placeholder rather than an
                    // empty list.
                    if (coupons.size() > 0) {
                        List<CouponItem> sortedCoupons = buildSortedCoupons(coupons, selectedCouponId);
                        showCoupons(sortedCoupons);
                    } else {
                        showPlaceholder();
                    }
                } else {
                    showNetworkError();
                }
            }
        });
    }

    private void showCoupons(List<CouponItem> coupons) {
        findViewById(ResUtils.id("m4399_ope_coupon_placeholder")).setVisibility(View.GONE);
        findViewById(ResUtils.id("m4399_ope_coupon_network_error")).setVisibility(View.GONE);

        final ListView listView = findViewById(ResUtils.id("m4399_pay_coupon_list"));
        // Each load builds a new adapter, replacing the earlier rows.
        CouponAdapter couponAdapter = new CouponAdapter(listView, coupons);
        listView.setAdapter(couponAdapter);

        // 滑动到已选中券
        for (int i = 0; i < coupons.size(); i++) {
            if (selectedCouponId.equals(coupons.get(i).id)) {
                // Shifted by one to match the row's ListView position when the header occupies row
                // 0.
                listView.setSelection(i + 1);
                break;
            }
        }

        boolean hasValidCoupon = false;
        for (CouponItem couponItem : coupons) {
            if (couponItem.usable) {
                hasValidCoupon = true;
                break;
            }
        }

        // 如果存在可用代币券, 则显示不使用券选项
        if (hasValidCoupon && !headerAdded) {
            // Inflated without a parent, then attached as the list header.
            View headerView = LayoutInflater.from(getOwnerActivity())
                    .inflate(ResUtils.layout("m4399_ope_coupon_head_item"), null);
            listView.addHeaderView(headerView);
            final ToggleButton stateRadio = headerView.findViewById(ResUtils
                    .id("m4399_ope_coupon_state_radio"));
            // The header's radio is checked when nothing is selected.
            stateRadio.setChecked(selectedCouponId.equals(""));
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After toggling, other rows are cleared only if the radio is now checked.
                    // Either way an empty id is reported and the dialog closes, so tapping the
                    // header always means no coupon.
                    stateRadio.toggle();
                    // 切换到“不用”时，取消其它的选中
                    if (stateRadio.isChecked()) {
                        clearChecks();
                    }
                    onCouponSelected("");
                    dismiss();
                }
            });
            headerAdded = true;
        }
    }

    private void showPlaceholder() {
        // The placeholder and error views are shown one at a time. The list itself is not hidden.
        findViewById(ResUtils.id("m4399_ope_coupon_network_error")).setVisibility(View.GONE);
        findViewById(ResUtils.id("m4399_ope_coupon_placeholder")).setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        findViewById(ResUtils.id("m4399_ope_coupon_placeholder")).setVisibility(View.GONE);
        findViewById(ResUtils.id("m4399_ope_coupon_network_error")).setVisibility(View.VISIBLE);
    }

    private void clearChecks() {
        ListView listView = findViewById(ResUtils.id("m4399_pay_coupon_list"));
        // Only rows currently on screen exist as child views. Off-screen rows get their radio
        // state when getView binds them again.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View v = listView.getChildAt(i);
            if (v != null) {
                ToggleButton toggleButton = v.findViewById(ResUtils.id
                        ("m4399_ope_coupon_state_radio"));
                if (toggleButton != null) {
                    toggleButton.setChecked(false);
                }
            }
        }
    }

    /**
     * 将优惠券列表转换成在选择界面上显示的数据，并排序。
     *
     * @param coupons          所有的优惠券
     * @param selectedCouponId 已经选中的优惠券 id
     * @return 被排序好的列表.
     */
    public static List<CouponItem> buildSortedCoupons(List<Coupon> coupons,
                                                      String selectedCouponId) {
        final List<CouponItem> items = new ArrayList<>();
        for (int i = 0; i < coupons.size(); i++) {
            Coupon coupon = coupons.get(i);
            CouponItem couponItem = new CouponItem(coupon);
            // Looked up on each pass; the same session serves every coupon.
            Order2 session = RechargeManager.getInstance().getSession();
            // Usability comes from the session, using the session's amount.
            couponItem.usable = session.isCouponUsable(session.getAmount(), coupon);
            // TextUtils.equals, so a null id on either side does not throw.
            couponItem.selected = TextUtils.equals(selectedCouponId, coupon.id);
            items.add(couponItem);
        }

        Collections.sort(items, new Comparator<CouponItem>() {
            @Override
            public int compare(CouponItem o1, CouponItem o2) {
                // The XOR is true when exactly one of the two is usable; that one sorts first.
                if (o1.usable ^ o2.usable) {
                    return o1.usable ? -1 : 1;
                }
                if (o1.usable) {
                    // 排序规则，面值大的券靠前
                    if (o1.quota != o2.quota) {
                        // Larger face value first: quota 10 vs 5 returns -5, so the 10 comes
                        // first.
                        return o2.quota - o1.quota;
                    }

                    // 面值相同时，面额 / 门槛，比值越大，靠前
                    final double diff = (double) o2.quota / o2.minRecharge - (double) o1.quota /
                            o1.minRecharge;
                    if (diff == 0.0) {
                        // 面额/门槛也相同时，有效期越早的靠前
                        final long expiresDiff = o1.expireMillis - o2.expireMillis;
                        // Only the sign of the long difference is returned, so no int cast can
                        // overflow.
                        return expiresDiff == 0 ? 0 : (expiresDiff < 0 ? -1 : 1);
                    } else {
                        return diff < 0.0 ? -1 : 1;
                    }
                } else {
                    // 不可用的券中，状态为 4 的排在后面
                    if ((o1.status == 4) ^ (o2.status == 4)) {
                        // Among unusable coupons, status 4 sorts after all others.
                        return o1.status == 4 ? 1 : -1;
                    }

                    // 门槛越小的越靠前
                    if (o1.minRecharge != o2.minRecharge) {
                        // Lower threshold first: 10 vs 30 returns -20, so 10 leads.
                        return o1.minRecharge - o2.minRecharge;
                    }

                    // 门槛相同时，有效期越早的靠前
                    final long expiresDiff = o1.expireMillis - o2.expireMillis;
                    if (expiresDiff == 0) {
                        // Last tie-break for unusable coupons: the larger quota-to-threshold ratio
                        // first.
                        final double diff = (double) o2.quota / o2.minRecharge - (double) o1.quota
                                / o1.minRecharge;
                        return diff == 0.0 ? 0 : (diff < 0.0 ? -1 : 1);
                    } else {
                        return expiresDiff < 0 ? -1 : 1;
                    }
                }
            }
        });
        return items;
    }

    /**
     * 用户选中一张优惠券。
     *
     * @param couponId 优惠券 id。为空字符串表示不使用券。
     */
    public abstract void onCouponSelected(String couponId);

    public class CouponAdapter extends CheckableListAdapter<CouponItem> {
        /**
         * Kept so getView can tell which row is the last.
         */
        public final List<CouponItem> coupons;

        public CouponAdapter(AbsListView view, List<CouponItem> coupons) {
            super(view, coupons, CouponViewHolder.class, ResUtils.layout("m4399_ope_coupon_select_item"));
            this.coupons = coupons;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemView = super.getView(position, convertView, parent);
            final Coupon coupon = this.getItem(position);
            final ToggleButton stateRadio = itemView.findViewById(ResUtils
                    .id("m4399_ope_coupon_state_radio"));
            // The radio is set from selectedCouponId after the base adapter has built the row.
            stateRadio.setChecked(selectedCouponId.equals(coupon.id));
            // itemView 的点击响应
            itemView.findViewById(ResUtils.id("m4399_item_view_container"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Other rows are cleared before this one is checked, so only one radio
                            // appears on. Then the id is reported and the dialog closes.
                            clearChecks();
                            stateRadio.setChecked(true);
                            onCouponSelected(coupon.id);
                            dismiss();
                        }
                    });

            // 添加间距
            int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getOwnerActivity().getResources().getDisplayMetrics());
            // Only the last row gets 15 dp of bottom padding; the others get 0.
            int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, position == coupons.size() - 1 ? 15 : 0, getOwnerActivity().getResources().getDisplayMetrics());
            itemView.setPadding(dp8, 0, dp8, bottom);
            return itemView;
        }

    }

    public static class CouponViewHolder extends BaseViewHolder<CouponItem> {
        public TextView quotaView;
        public TextView minRechargeView;
        public TextView limitGamesView;
        public TextView expiredView;
        public TextView howToUseView;
        public TextView invalidDescView;
        public ToggleButton stateRadio;
        public ViewGroup itemContainer;
        public ViewGroup invalidIndicator;

        @Override
        public void bindViews(View layout) {
            quotaView = layout.findViewById(ResUtils.id("m4399_ope_coupon_quota"));
            minRechargeView = layout.findViewById(ResUtils.id("m4399_ope_coupon_min_recharge"));
            limitGamesView = layout.findViewById(ResUtils.id("m4399_ope_limit_games"));
            expiredView = layout.findViewById(ResUtils.id("m4399_ope_coupon_expired"));
            howToUseView = layout.findViewById(ResUtils.id("m4399_ope_coupon_how_to_use"));
            invalidDescView = layout.findViewById(ResUtils.id("m4399_ope_coupon_invalid_desc"));
            stateRadio = layout.findViewById(ResUtils.id("m4399_ope_coupon_state_radio"));
            itemContainer = layout.findViewById(ResUtils.id("m4399_item_view_container"));
            invalidIndicator = layout.findViewById(ResUtils.id("m4399_ope_coupon_invalid_indicator"));
        }

        @Override
        public void bind(final int position, CouponItem coupon) {
            quotaView.setText(String.valueOf(coupon.quota));
            minRechargeView.setText(ResUtils.format(
                    ResUtils.string("m4399_ope_message_pay_success_condition"), new Object[]{coupon.minRecharge}));

            // The name goes into the games view, while limitGames is shown through the usage-range
            // text below.
            limitGamesView.setText(coupon.name);

            expiredView.setText(ResUtils.format(ResUtils.string("m4399_ope_message_coupon_period"),
                    new Object[]{coupon.expireTime}));
            howToUseView.setText(ResUtils.format(ResUtils.string("m4399_ope_message_coupon_range"),
                    new Object[]{coupon.limitGames}));

            stateRadio.setChecked(coupon.selected);

            if (!coupon.usable) {
                itemContainer.setAlpha(0.5f);
                // A disabled container does not fire the click listener that getView set, so
                // unusable rows cannot be chosen.
                itemContainer.setEnabled(false);
                invalidIndicator.setVisibility(View.VISIBLE);

                // If the status is active (1 or 5) but the session rejects the coupon, the
                // threshold message with minRecharge is shown. Any other status shows the
                // game-range message.
                invalidDescView.setText(coupon.isUsable() ?
                        ResUtils.format(ResUtils.string("m4399_ope_warning_coupon_money_range"),
                                new Object[]{coupon.minRecharge}) : ResUtils
                                .getString(ResUtils.string("m4399_ope_warning_coupon_game_range")));
            } else {
                // Rows are recycled, so a usable row must undo the dimming left by an unusable
                // one.
                itemContainer.setAlpha(1.0f);
                itemContainer.setEnabled(true);
                invalidIndicator.setVisibility(View.GONE);
            }
        }

    }


    public static class CouponItem extends Coupon {
        public boolean usable; // 是否可用
        public boolean selected;   // 是否为选中状态

        /**
         * Copies every field except used, so each item starts unused.
         */
        public CouponItem(Coupon coupon) {
            this.id = coupon.id;
            this.name = coupon.name;
            this.quota = coupon.quota;
            this.minRecharge = coupon.minRecharge;
            this.expireTime = coupon.expireTime;
            this.expireMillis = coupon.expireMillis;
            this.limitGames = coupon.limitGames;
            this.status = coupon.status;
        }
    }
}
