/*
 * Base fragment for payment channel screens. isStateValid loads the current order session from
 * RechargeManager and builds the channel model from the order's channel id and the
 * KEY_FRAGMENT_LEVEL argument. onResume hands the channel's pay implementation a callback once
 * RechargeActivity is the top activity, and otherwise retries every 2000 ms. onPause cancels those
 * retries. handlePayResult routes the outcome to an inquiry screen or a status screen.
 */
package cn.m4399.operate.recharge.channel;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ChannelModel;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.RechargeHandler;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.recharge.RechargeActivity;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.inquire.InquiryFragment;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.recharge.status.PayStatusInfo;

public abstract class AbsPayFragment extends AbsFragment {
    /**
     * Bundle key for the channel table level; isStateValid reads it with TYPE_MAIN as the default,
     * and NextStepChannel sets it to TYPE_ALT.
     */
    public static final String KEY_FRAGMENT_LEVEL = "AbsPayFragment.KEY_FRAGMENT_LEVEL";
    /**
     * Null until isStateValid has run, and still null if it returned false; onPause and onResume
     * dereference it without a check.
     */
    public ChannelModel channel;
    public Order2 order;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    /**
     * Any success on a channel other than "0" goes to InquiryFragment, and every other result goes
     * to PayStatusFragment; for example, a success on "39" opens the inquiry, while a success on
     * "0" or any failure opens the status screen.
     */
    public void handlePayResult(Result<?> result) {
        Logger.printDebug("*************: %s", result);
        if (result.isSuccess() && !"0".equals(order.getChannelId()))
            showFragment(new InquiryFragment(), false);
        else
            showFragment(new PayStatusFragment(), false);
    }

    @Override
    public boolean isStateValid() {
        order = RechargeManager.getInstance().getSession();
        channel = new ChannelFactory().createChannel(order.getChannelId(),
                getArguments().getInt(KEY_FRAGMENT_LEVEL, ChannelFactory.TYPE_MAIN));
        // False when the chosen table has no class for the id; for example, id "39" at TYPE_ALT is
        // missing from altChannels.
        return channel != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending retry posts so none fire while the fragment is paused.
        pollHandler.removeCallbacksAndMessages(null);
        RechargeHandler payImpl = channel.getPayImpl();
        if (payImpl != null) {
            payImpl.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In a broken state this only shows a toast and returns, so no retry is scheduled.
        if (RechargeManager.getInstance().isStateBroken() || !ActivityUtils.isValid(getActivity())) {
            Logger.logError("ERROR: sdk object destroyed or activity invalid...");
            ToastUtils.show(ResUtils.string("m4399_error_broken_state"));
            return;
        }
        final RechargeHandler payImpl = this.channel.getPayImpl();
        if (payImpl != null && ActivityUtils.isValid(getActivity())) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top activity of the most recent task, so the pay callback is attached only
            // while RechargeActivity is in front.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentActivityName = cn.getClassName();
            if (currentActivityName.equals(RechargeActivity.class.getName())) {
                payImpl.onResume(new PayCallback<PayStatusInfo>() {

                    @Override
                    public void onResult(Result<PayStatusInfo> result) {
                        handlePayResult(result);
                    }
                });
            } else {
                // Retry once the recharge activity is back on top.
                pollHandler.postDelayed(new Runnable() {
                    public void run() {
                        // This re-runs every check, so polling repeats every 2000 ms until the
                        // recharge activity is on top, a check stops it, or onPause removes it
                        // (the next onResume checks again).
                        onResume();
                    }
                }, 2000);
            }
        }
    }
}
