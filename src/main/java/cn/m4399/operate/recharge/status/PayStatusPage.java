/*
 * Base for the status page views: holds the layout id that subclasses choose, exposes the current
 * status and order from RechargeManager, and builds a toolbar on bind. Subclasses call
 * super.bindView first so the title, return button and history tool are in place before they fill
 * their own views. Return goes through the activity's onBackPressed, and the tool opens
 * HistoryFragment.
 */
package cn.m4399.operate.recharge.status;

import android.view.View;

import cn.m4399.operate.Order2;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.DialogBuilder;

public abstract class PayStatusPage {
    public int layoutId;

    public void bindView(final AbsActivity activity, View base) {
        showToolbar(activity, base);
    }

    public final PayStatusInfo getStatusInfo() {
        return RechargeManager.getInstance().getStatusOrDefault();
    }

    public final Order2 getPayOrder() {
        return RechargeManager.getInstance().getSession();
    }

    private void showToolbar(final AbsActivity activity, View base) {
        new DialogBuilder(base).setTitle(ResUtils.getStringId("m4399_pay_status"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                })
                .setToolClickListener(ResUtils.getLayoutId("m4399_pay_status_fragment_abnormal_tools"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.replaceFragment(
                                        new HistoryFragment(), true);
                            }
                        });
    }
}
