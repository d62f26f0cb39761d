/*
 * Drives a point-click captcha in a full-screen dialog. ClickVerifyLayout shows the image and
 * collects the taps, this dialog forwards them to ClickVerifyPresenter, and the presenter answers
 * through the ClickVerifyPresenterView methods. After each answer the dialog stops the spinner and
 * updates the layout. A pass goes to the caller as a SUCCESS result and closes the dialog. A
 * failed check shows a failure banner and reloads a new image after a short delay.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.List;

public class ClickVerifyDialog extends VerifyBaseDialog
        implements ClickVerifyLayout.ClickVerifyCallback, ClickVerifyPresenter.ClickVerifyPresenterView {
    private final String captchaUrl;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * dialog.
     */
    private final Handler handler = new Handler();

    private ClickVerifyLayout layout;
    private ClickVerifyPresenter presenter;
    private boolean refreshPending = false;

    /**
     * Posted after a failed check to fetch a fresh image; the spinner is not stopped on that path,
     * so it keeps turning through the reload.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            layout.showPlaceholder();
            presenter.loadCaptcha(captchaUrl);
        }
    };

    public ClickVerifyDialog(Context context, String captchaUrl,
                             PayCallback<VerifyParams> callback) {
        super(context, new AbsDialog.DialogParams()
                .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                .setLayoutRes(ResUtils.getLayoutRes("m4399_ope_verify_click_fragment")), callback);
        this.captchaUrl = captchaUrl;
    }

    @Override
    public void setupContent() {
        super.setupContent();
        layout = findViewById(ResUtils.getId("click_captcha_layout"));
        layout.setListener(this);
        presenter = new ClickVerifyPresenter(this);

        layout.startLoading();
        layout.showPlaceholder();
        presenter.loadCaptcha(captchaUrl);
    }

    @Override
    public void onRefreshRequested(boolean manual) {
        layout.startLoading();
        layout.showPlaceholder();
        presenter.loadCaptcha(captchaUrl);

        // Makes the next showCaptcha start the layout's countdown once.
        refreshPending = true;
    }

    @Override
    public void onPointsSelected(List<Pair<Integer, Integer>> points) {
        layout.startLoading();
        presenter.submitClicks(points);
    }

    @Override
    public void showCaptcha(Bitmap image, String text) {
        layout.stopLoading();
        layout.showCaptcha(image, text);
        if (refreshPending) {
            refreshPending = false;
            layout.startCountdown();
        }
    }

    @Override
    public void onVerifySuccess(VerifyParams params) {
        layout.stopLoading();
        ToastUtils.show(ResUtils.getString("m4399_ope_verify_success"));
        listener.onResult(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void showVerifyError(String message) {
        layout.stopLoading();
        layout.stopCountdown();
        ToastUtils.show(message);
    }

    @Override
    public void showLoadError(String message) {
        // An empty message or the network-error text only gets a toast and stops the spinner, with
        // no automatic reload. Any other message shows the failure banner and reloads after 800
        // ms. removeCallbacks first ensures that several failures in a row leave just one pending
        // reload.
        if (TextUtils.isEmpty(message) || message.equals(ResUtils.normalize(ResUtils.getString(
                "m4399_ope_verify_network_err_text")))) {
            ToastUtils.show(message);
            layout.stopLoading();
        } else {
            layout.showVerifyFailed();
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 800);
        }
    }
}
