/*
 * Shows a progress screen while an InquireTask polls the order status, then hands the outcome to
 * the pay status screen. isStateValid builds the task from the session channel's rule and the
 * inquiry URL, and returns false when either is missing. initViews starts the spinner, a countdown
 * text and the first inquiry, and uses inquiryTask without a null check, so it depends on
 * isStateValid having returned true. onResult maps the result onto the status info and shows
 * PayStatusFragment; interceptBack always returns true.
 */
package cn.m4399.operate.recharge.inquire;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.component.progress.LoadingAnimator;

public class InquiryFragment extends AbsFragment implements PayCallback<Void> {
    public InquireTask inquiryTask;

    public static final int REFRESH_INTERVAL_MS = 1000;

    @Override
    public int getLayoutRes() {
        return ResUtils.getLayoutId("m4399_pay_order_inquiry_fragment");
    }

    @Override
    public boolean isStateValid() {
        PayChannel channel = RechargeManager.getInstance().getSession().getChannel();
        InquiryRule rule = InquireParams.getRule(channel.id);
        // The channel's inquiryDuration becomes the attempt count, e.g. 5 means up to five
        // one-second attempts; a channel id absent from InquireParams.RULES or an empty URL leaves
        // inquiryTask null.
        String inquiryUrl = getStatusManager().getInquiryUrl();
        if (rule != null && !TextUtils.isEmpty(inquiryUrl)) {
            inquiryTask = new InquireTask(
                    channel.inquiryDuration, inquiryUrl, rule, this
            );
        }
        return inquiryTask != null;
    }

    @Override
    public void initViews() {
        ((ImageView) findView(ResUtils.getViewId("m4399_nav_return"))).setVisibility(View.INVISIBLE);
        LoadingAnimator.start(
                (ImageView) findView(ResUtils.getViewId("m4399_progress_circle")),
                ResUtils.getColor(ResUtils.getColorId("m4399_color_progress")),
                0
        );

        // Reposts itself every REFRESH_INTERVAL_MS with the remaining attempt count formatted into
        // the tips string, so the text counts down as InquireTask decrements.
        final TextView tips = findView(ResUtils.getViewId("m4399_pay_inquiry_tips"));
        tips.postDelayed(new Runnable() {
            @Override
            public void run() {
                tips.setText(EmptyChecker.getFormattedString(
                        ResUtils.getStringId("m4399_pay_inquiry_tips_fmt"),
                        inquiryTask.getRemainingRetries()
                ));
                tips.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }, 0);

        inquiryTask.startInquiry();
    }

    /**
     * Called by InquireTask on the main looper; the result code selects the status state and the
     * message becomes the details line.
     */
    @Override
    public void onResult(Result<Void> result) {
        getStatusManager()
                .applyState(result.getCode())
                .setDetails(result.getMessage());
        showFragment(new PayStatusFragment(), false);
    }

    public static InquireTask getInquiryTask(InquiryFragment self) {
        return self.inquiryTask;
    }

    private PayStatusInfo getStatusManager() {
        return RechargeManager.getInstance().getStatusOrDefault();
    }

    @Override
    public boolean interceptBack() {
        return true;
    }
}
