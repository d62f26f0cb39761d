/*
 * Runs a slider captcha in a full-screen dialog. CaptchaApi fetches the image, and the loaded
 * images go to BlockVerifyLayout. The slide position goes back to CaptchaApi, and the resulting
 * verification parameters go to the caller's callback. CaptchaApi reports only through the four
 * CaptchaApiCallback methods, and each of them stops the refresh spinner that the request path
 * started. setupContent must run before any of these callbacks, because it creates both the layout
 * reference and the api.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.view.ViewGroup;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * 滑块验证/移动验证。
 * <p>
 * 该弹窗用于展示滑块移动验证窗口并通过服务端校验，返回校验结果给回调者。整个验证由
 * {@link CaptchaApi} 负责与服务端实际进行验证相关的数据交互，本类在其基础上实现了界面的逻辑，
 * 以及界面与数据交互的对接。
 * <p>
 * 界面的展示控制由 {@link BlockVerifyLayout} 负责。
 */
public class BlockVerifyDialog extends VerifyBaseDialog
        implements BlockVerifyLayout.BlockVerifyCallback,
        CaptchaApi.CaptchaApiCallback {
    private final String captchaUrl;

    private BlockVerifyLayout layout;

    private CaptchaApi api;
    /**
     * Set by a manual refresh and cleared by the next successful load, which then starts the
     * layout's countdown; automatic refreshes leave it unchanged.
     */
    private boolean retryPending = false;

    public BlockVerifyDialog(Context activity, String captchaUrl,
                             PayCallback<VerifyParams> resultCallback) {
        super(activity, new AbsDialog.DialogParams()
                .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(ResUtils.getStyleRes("m4399.Operate.Theme.Dialog.Fullscreen"))
                .setLayoutRes(ResUtils.getLayoutRes("m4399_ope_verify_block_fragment")),
                resultCallback);
        this.captchaUrl = captchaUrl;
    }

    @Override
    public void setupContent() {
        super.setupContent();
        layout = findViewById(ResUtils.getId("block_captcha_layout"));
        layout.setListener(this);
        // The api keeps this dialog as its callback, so image loads answer in onCaptchaLoaded or
        // onError and slide checks answer in onVerified or onLoadError.
        api = new CaptchaApi(this);

        layout.startRefreshing();
        layout.showLoading();
        api.loadCaptcha(captchaUrl);
    }

    @Override
    public void onRefresh(boolean manual) {
        layout.startRefreshing();
        layout.showLoading();
        api.loadCaptcha(captchaUrl);
        if (manual) retryPending = true;
    }

    @Override
    public void onSlideVerify(int position) {
        layout.startRefreshing();
        api.verifyPosition(position);
    }

    @Override
    public void onVerified(VerifyParams params) {
        layout.stopRefreshing();
        ToastUtils.show(ResUtils.getString("m4399_ope_verify_success"));
        listener.onResult(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void onCaptchaLoaded(CaptchaResponse response) {
        layout.stopRefreshing();
        layout.showCaptcha(response);
        if (retryPending) {
            retryPending = false;
            layout.startCountdown();
        }
    }

    @Override
    public void onError(String message) {
        layout.stopRefreshing();
        // A failed image load stops the spinner and resets the captcha view before the server
        // message is shown.
        layout.resetCaptcha(true);
        ToastUtils.show(message);
    }

    @Override
    public void onLoadError(String message) {
        // Failed slide checks land here. Only a message equal to the normalized network-error
        // string turns retry off; any other message leaves the layout retryable.
        if (message.equals(ResUtils.normalize(ResUtils.getString("m4399_ope_verify_network_err_text")))) {
            ToastUtils.show(message);
            layout.stopRefreshing();
            layout.setRetryable(false);
        } else {
            ToastUtils.show(message);
            layout.stopRefreshing();
            layout.setRetryable(true);
        }
    }
}
