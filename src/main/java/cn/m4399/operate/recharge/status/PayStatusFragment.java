package cn.m4399.operate.recharge.status;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusFragment extends OperateFragment {
    public PayStatusPage statusPage;

    @Override
    public int getLayoutId() {
        return statusPage.layoutId;
    }

    @Override
    public boolean onInit() {
        statusPage = PayStatusHelper.createStatusPage();
        return super.onInit();
    }

    @Override
    public void initView() {
        statusPage.bindView((AbsActivity) getActivity(), rootView);
    }

    @Override
    public boolean onBackPressed() {
        finishIfCachedActivityNotNull();
        return true;
    }

    @Override
    public void onDestroyed() {
        RechargeManager.getInstance().finishRecharge();
    }
}
