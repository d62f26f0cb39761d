/*
 * Shows the pay status page picked from the recharge status, closes its activity on back, and ends
 * the recharge in onDestroy.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusFragment extends OperateFragment {
    public PayStatusPage statusPage;

    @Override
    public int getLayoutRes() {
        return statusPage.layoutId;
    }

    @Override
    public boolean isStateValid() {
        // statusPage is created here, so this must run before getLayoutRes and initViews read it.
        statusPage = PayStatusHelper.createStatusPage();
        return super.isStateValid();
    }

    @Override
    public void initViews() {
        statusPage.bindView((AbsActivity) getActivity(), rootView);
    }

    @Override
    public boolean interceptBack() {
        finishActivity();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RechargeManager.getInstance().finishRecharge();
    }
}
