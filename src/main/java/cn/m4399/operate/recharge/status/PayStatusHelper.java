/*
 * Picks and fills the pay status page: status code 0 gets the success view and any other code gets
 * the abnormal view. Both views read the current status and order from RechargeManager through
 * PayStatusPage, and super.bindView sets up the shared toolbar first. The success view then
 * requests a new-pay coupon for the order and inflates one of two coupon layouts into a ViewStub.
 * The abnormal view fills in the status, order number, product, and the help and hotline tools.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.NewPayCoupon;
import cn.m4399.operate.recharge.help.HelpFragment;
import cn.m4399.operate.recharge.help.HotlineHelper;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusHelper {

    /**
     * Code 0 picks SuccessStatusView; any other code, e.g. 2 for processing, picks
     * AbnormalStatusView.
     */
    public static PayStatusPage createStatusPage() {
        return PayStatusHelper.rechargeCenter()
                .getStatusOrDefault().code == 0 ? new SuccessStatusView()
                : new AbnormalStatusView();
    }

    public static RechargeManager rechargeCenter() {
        return getRechargeCenter();
    }

    public static RechargeManager getRechargeCenter() {
        return RechargeManager.getInstance();
    }

    public static class SuccessStatusView extends PayStatusPage {

        public SuccessStatusView() {
            this.layoutId = ResUtils.getLayoutId("m4399_pay_status_fragment_success");
        }

        @Override
        public void bindView(AbsActivity activity, View base) {
            super.bindView(activity, base);

            loadCoupon(base);
        }

        /**
         * The request is asynchronous: views are filled only on success with a non-null coupon;
         * type 2 shows info only, type 1 shows info plus a receive button, and other types inflate
         * nothing.
         */
        private void loadCoupon(final View view) {
            rechargeCenter().getCouponStore().requestNewPay(getPayOrder().getOrderNo(),
                    new PayCallback<NewPayCoupon>() {
                        @Override
                        public void onResult(Result<NewPayCoupon> result) {
                            if (!result.isSuccess()) {
                                return;
                            }

                            final NewPayCoupon coupon = result.getData();
                            if (coupon == null) {
                                return;
                            }

                            // A ViewStub can be inflated only once, so each reply picks exactly
                            // one layout for it.
                            ViewStub couponInfoStub = (ViewStub) view.findViewById(ResUtils
                                    .getViewId("m4399_pay_status_coupon"));

                            if (coupon.type == 2) {
                                couponInfoStub
                                        .setLayoutResource(ResUtils.getLayoutId("m4399_pay_status_coupon_info"));
                                couponInfoStub.inflate();
                                fillCouponInfo(view, coupon);
                            } else if (coupon.type == 1) {
                                couponInfoStub
                                        .setLayoutResource(ResUtils.getLayoutId("m4399_pay_status_coupon_receive"));
                                couponInfoStub.inflate();
                                showCouponReceive(view, coupon);
                            }
                        }
                    });
        }

        private void fillCouponInfo(View view, NewPayCoupon coupon) {
            setTextIfPresent(view, ResUtils.getViewId("m4399_ope_id_tv_tip"), coupon.tips);
            setTextIfPresent(view, ResUtils.getViewId("m4399_ope_id_tv_quota"), coupon.quota);
            setTextIfPresent(view, ResUtils.getViewId("m4399_ope_id_tv_condition"),
                    ResUtils.formatString(ResUtils.getStringId("m4399_ope_message_pay_success_condition"),
                            coupon.minRecharge));
            setTextIfPresent(view, ResUtils.getViewId("m4399_ope_coupon_expired"),
                    ResUtils.formatString(ResUtils.getStringId("m4399_ope_message_pay_success_period"),
                            coupon.expireTime));
        }

        /**
         * Tapping receive disables the button so repeat taps send nothing; it comes back only
         * after a network error, and the result message is shown as a toast either way.
         */
        private void showCouponReceive(final View view, final NewPayCoupon coupon) {
            fillCouponInfo(view, coupon);

            final TextView receiveView = (TextView) view.findViewById(ResUtils
                    .getViewId("m4399_pay_coupon_receive_tv"));
            // Only coupons of type 1 can be received.
            receiveView.setVisibility(coupon.type == 1 ? View.VISIBLE : View.GONE);
            receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiveView.setEnabled(false);

                    coupon.requestNewPay(new PayCallback<AuthResponse>() {
                        @Override
                        public void onResult(Result<AuthResponse> result) {
                            // Allow retry after a network error.
                            if (result.isNetworkError()) {
                                receiveView.setEnabled(true);
                            }

                            ToastUtils.show(result.getMessage());
                        }
                    });
                }
            });
        }

        /**
         * Skips the view when the text is empty or the id is absent from the inflated layout,
         * leaving its layout visibility as it was.
         */
        private void setTextIfPresent(View base, int textViewId, String text) {
            TextView textView = (TextView) base.findViewById(textViewId);
            if (!TextUtils.isEmpty(text) && textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    public static class AbnormalStatusView extends PayStatusPage {

        /**
         * The portrait config picks the portrait variant of the abnormal layout.
         */
        public AbnormalStatusView() {
            this.layoutId = ResUtils
                    .getLayoutId(OperateCenter.getInstance().getConfig().isPortrait() ?
                            "m4399_pay_status_fragment_abnormal_port" :
                            "m4399_pay_status_fragment_abnormal");
        }

        @Override
        public void bindView(final AbsActivity activity, View base) {
            super.bindView(activity, base);

            fillStatus(base);
            fillOrderInfo(base);
            bindTools(activity, base);
        }

        /**
         * Icon, color and subject come from the status table row; the warm tip shows only for code
         * 2 with a non-empty tip and is hidden otherwise.
         */
        private void fillStatus(View base) {
            PayStatusInfo status = getStatusInfo();

            ImageView iv = (ImageView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_iv"));
            iv.setImageResource(status.icon);

            TextView subject = (TextView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_subject"));
            subject.setTextColor(ResUtils.getColor(status.color));
            subject.setText(status.subject);

            TextView details = (TextView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_details"));
            details.setTextColor(ResUtils.getColor(status.color));
            details.setText(this.getStatusInfo().details);

            TextView warmTip = (TextView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_warm_tip"));
            if (getStatusInfo().code == 2 && !TextUtils.isEmpty(status.tip)) {
                warmTip.setVisibility(View.VISIBLE);
                warmTip.setText(status.tip);
            } else {
                warmTip.setVisibility(View.GONE);
            }
        }

        /**
         * An empty order number hides the whole pid container rather than showing a blank; the
         * product line uses its HTML text.
         */
        private void fillOrderInfo(View base) {
            Order2 order = this.getPayOrder();
            String pid = order.getOrderNo();
            TextView pidView = (TextView) base.findViewById(
                    ResUtils.getViewId("m4399_pay_status_order_pid"));
            if (!TextUtils.isEmpty(pid)) {
                pidView.setText(pid);
            } else {
                base.findViewById(ResUtils.getViewId("m4399_pay_pid_container")).setVisibility(View.GONE);
            }

            ((TextView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_order_commodity"))).setText(order
                    .getProduct().toHtmlText());
        }

        /**
         * Help swaps in HelpFragment in the same activity; both the hotline text and the dialing
         * come from HotlineHelper.
         */
        private void bindTools(final AbsActivity activity, View base) {
            base.findViewById(ResUtils.getViewId("m4399_pay_status_tool_help")).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.replaceFragment(new HelpFragment(), true);
                        }
                    });

            TextView hotlineView = (TextView) base.findViewById(ResUtils
                    .getViewId("m4399_pay_status_tool_hotline"));
            hotlineView.setText(HotlineHelper.getHotline());
            hotlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotlineHelper.dial(activity);
                }
            });
        }
    }
}
