/*
 * Hosts the recharge pages in the orientation set in the SDK config, and ends any recharge still
 * pending whenever the activity finishes.
 */
package cn.m4399.operate.recharge;

import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.app.AbsActivity;

public class RechargeActivity extends AbsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the first layout already uses it.
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();

        // Cancel recharge while this activity is finishing.
        RechargeManager.getInstance().cancelIfPending();
    }
}
