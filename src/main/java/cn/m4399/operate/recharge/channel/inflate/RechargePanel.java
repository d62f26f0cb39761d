/*
 * Builds the generic recharge panel and keeps it in step with the session order. inflate sets the
 * title to the channel's short name and shows the payable amount, commodity and user name. It also
 * enables the confirm button only while both the serial and code fields hold text, offers a grid
 * of money amounts, and shows or hides the coupon entry. Choosing an amount rewrites the order
 * money and refreshes the payable value. If the current coupon no longer fits the channel, it is
 * replaced with one the manager finds, and the coupon entry and amounts are redrawn. The container
 * layout must hold every view id looked up here.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.BaseViewHolder;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.Currency;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.Filter;
import cn.m4399.operate.Order;
import cn.m4399.operate.Order2;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.channel.ChannelListener;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.component.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class RechargePanel extends BaseRechargePanel {

    @Override
    public void inflate(AbsActivity act, View container, ChannelListener listener) {
        initTitleBar(act, container)
                .setTitle(getRecharge().getChannel().shortName);
        fillOrderInfo(container);
        fillUserName(container);

        bindConfirmEnabled(container);

        // Handy money chips, depends on order money
        bindHandyMoneyGrid(container);

        bindCouponEntry(container);
    }

    /**
     * The button starts disabled and is re-evaluated on each text change in either field, since
     * one watcher instance serves both.
     */
    public final void bindConfirmEnabled(final View container) {
        // Enable the card confirm-button once the serial-number and password are not empty
        final TextView confirm = container.findViewById(ResUtils.viewId("m4399_pay_tv_confirm"));
        confirm.setEnabled(false);
        final EditText serial = container.findViewById(ResUtils.viewId("m4399_pay_card_serial"));
        final EditText code = container.findViewById(ResUtils.viewId("m4399_pay_card_code"));
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirm.setEnabled(EmptyChecker.allNotEmpty(new CharSequence[]{serial.getText(), code.getText()}));
            }
        };
        serial.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
    }

    /**
     * Coupon selection entry.
     */
    public final void bindCouponEntry(final View container) {
        final View entry = container.findViewById(ResUtils.viewId("m4399_pay_coupon_entry"));
        final TextView indicator = entry.findViewById(ResUtils.viewId("m4399_pay_coupon_indicator"));
        // No drawables
        indicator.setCompoundDrawables(null, null, null, null);

        // For example, a coupon quota of 10 with a currency rate of 10 is shown as 10 and 100
        // followed by the currency name. With no coupon, the whole entry is hidden.
        if (getRecharge().hasCoupon()) {
            final Coupon coupon = getRecharge().getCoupon();
            Currency currency = getChannels().currency;
            // Coupon quota and its value in the currency
            indicator.setText(ResUtils.format(ResUtils.stringId("m4399_pay_coupon_equal_currency"),
                    new Object[]{coupon.quota, coupon.quota * currency.rate, currency.name}));
        } else {
            entry.setVisibility(View.GONE);
        }
    }

    public final void bindHandyMoneyGrid(final View container) {
        final Order order = getRecharge().order;
        final List<Integer> moneyList;
        // Only an order that allows excess payment gets the channel's preset amounts. Otherwise
        // the single order amount is the only choice.
        if (order.supportExcess()) {
            moneyList = getRecharge().getChannel().getHandyMoney();
        } else {
            moneyList = new ArrayList<>();
            moneyList.add(order.money());
        }

        GridView grid = container.findViewById(ResUtils.viewId("m4399_pay_handy_money_grid"));
        final CheckableListAdapter<Integer> adapter = new CheckableListAdapter<>(
                grid, moneyList,
                MoneyItemHolder.class, ResUtils.layoutId("m4399_pay_handy_money_item"));
        // Accepts only amounts at least as large as the order's own money. For example, with order
        // money 30, the presets 10, 50 and 100 leave 50 and 100 as accepted.
        adapter.setItemFilter(new Filter<Integer>() {
            @Override
            public boolean accept(Integer money) {
                return money >= order.money();
            }
        });
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.checkItem(position);

                // Update order money
                Order2 order = getRecharge();
                // The money is set before refilling, because the payable value shown is read back
                // from the order.
                order.setMoney(moneyList.get(position));
                // Refilling to update the payable money
                fillOrderInfo(container);

                // Default coupon may change
                if (order.hasCoupon()) {
                    String method = order.getChannelId();
                    // This check runs after the new money is stored, so it sees the updated order.
                    if (!order.isCouponUsable(method, order.getCoupon())) {
                        order.setCoupon(RechargeManager.getInstance().findCouponFor(method));
                        // Refilling coupon status to update coupon entrance
                        bindCouponEntry(container);
                        // Refilled after the coupon swap so the payable value reflects the
                        // replacement coupon.
                        fillOrderInfo(container);
                    }
                }
            }
        });
        // Try to find a money items, which is equal order money, as selected item
        adapter.checkFirstMatching(new Filter<Integer>() {
            @Override
            public boolean accept(Integer money) {
                return getRecharge().getMoney() == money;
            }
        });
    }

    @Override
    public void fillOrderInfo(View container) {
        Order2 recharge = getRecharge();
        TextView payableView = container.findViewById(ResUtils.viewId("tv_payable_value"));
        payableView.setText(String.valueOf(recharge.getPayable()));

        // The commodity name
        TextView commodity = container.findViewById(ResUtils.viewId("m4399_pay_status_order_commodity"));
        commodity.setText(recharge.getCommodity().toHtmlText());
    }

    public static class MoneyItemHolder extends BaseViewHolder<Integer> {
        public TextView amountView;

        @Override
        public void bindViews(View root) {
            amountView = root.findViewById(ResUtils.viewId("m4399_item_view_container"));
        }

        @Override
        public void bind(int position, Integer amount) {
            // Appends the unit string to the number; for example, 50 becomes 50 followed by that
            // unit.
            String label = amount + ResUtils.getString(ResUtils.stringId("m4399_ope_yuan"));
            amountView.setText(label);
        }
    }
}
