/*
 * Asks the user to type a picture captcha before an SMS code is sent. Each show clears the input
 * and fetches a new image through SmsCaptchaPresenter, using the token given at construction.
 * Confirm sends the typed code, the phone number set earlier and the same token. The presenter
 * answers through the SmsCaptchaView methods: success tells the listener onFinished and closes; an
 * SMS error loads a fresh image; a phone error closes with only a toast.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * 短信验证码发送是加载的图形验证码弹窗。
 */
public class SMSCaptchaDialog extends AbsDialog
        implements View.OnClickListener, SmsCaptchaPresenter.SmsCaptchaView {
    private static final String EMPTY_TEXT = "";
    /**
     * Sent with both the captcha request and the SMS request.
     */
    private final String token;
    private SmsCaptchaPresenter presenter;
    private ImageView captchaImage;
    private TextView loadingText;
    private EditText codeInput;
    private View confirmLoading;
    private Button confirmButton;
    /**
     * Null until setPhoneNumber is called; it is passed to sendSms as it is.
     */
    private String phoneNumber;
    private SmsCaptchaCallback listener;

    public SMSCaptchaDialog(Activity activity, String token) {
        super(activity, new AbsDialog.DialogParams()
                .setTheme(ResUtils.getStyleRes("m4399.Theme.Dialog.Base"))
                .setLayoutRes(ResUtils.getLayoutRes("m4399_ope_verify_sms_dialog")));
        this.token = token;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Replaces the base button setup; the buttons are wired in setupContent instead.
     */
    @Override
    public void setupButtons() {
        applyWidth();
    }

    @Override
    public void setupContent() {
        codeInput = findViewById(ResUtils.getId("m4399_ope_sms_verify_dialog_editor"));
        codeInput.setImeActionLabel(
                ResUtils.normalize(ResUtils.getString("m4399_action_confirm")),
                EditorInfo.IME_ACTION_DONE);
        captchaImage = findViewById(ResUtils.getId("m4399_ope_sms_verify_pic_view"));
        loadingText = findViewById(ResUtils.getId("m4399_ope_sms_verify_loading_view"));
        confirmButton = findViewById(ResUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn"));
        confirmLoading = findViewById(ResUtils.getId("m4399_ope_sms_verify_dialog_confirm_loading"));
        presenter = new SmsCaptchaPresenter(this);

        setOnClick(ResUtils.getId("m4399_ope_sms_verify_dialog_cancel_btn"), this);
        confirmButton.setOnClickListener(this);
        // Tapping the image or the loading text requests a new image.
        captchaImage.setOnClickListener(this);
        loadingText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getId("m4399_ope_sms_verify_dialog_confirm_btn")) {
            // The confirm button is hidden behind a progress view until the presenter answers,
            // which blocks a second submit.
            showConfirmLoading();
            presenter.sendSms(codeInput.getText().toString(), phoneNumber, token);
        } else if (id == ResUtils.getId("m4399_ope_sms_verify_dialog_cancel_btn")) {
            dismiss();
            // The dialog is dismissed before the listener hears onCancelled.
            if (listener != null) listener.onCancelled();
        } else if (id == ResUtils.getId("m4399_ope_sms_verify_pic_view")
                || id == ResUtils.getId("m4399_ope_sms_verify_loading_view")) {
            requestCaptcha();
        }
    }

    @Override
    public void show() {
        super.show();
        // Every opening starts with an empty input and a new image, even when the dialog is shown
        // again.
        codeInput.setText(EMPTY_TEXT);
        requestCaptcha();
    }

    private void requestCaptcha() {
        presenter.loadCaptcha(token);
        // The loading text is disabled while loading, so it cannot trigger another request;
        // showLoadFailed enables it again as a retry target.
        showLoading();
    }

    public void setListener(SmsCaptchaCallback listener) {
        this.listener = listener;
    }

    public void onSent() {
    }

    @Override
    public void showSmsError(String message) {
        showConfirmButton();
        // A rejected attempt gets a fresh image and an empty input; an empty message shows no
        // toast.
        requestCaptcha();
        codeInput.setText(EMPTY_TEXT);
        if (!message.isEmpty()) ToastUtils.show(message);
    }

    @Override
    public void onSmsSent() {
        showConfirmButton();
        if (listener != null) listener.onFinished();
        dismiss();
    }

    @Override
    public void showCaptchaError(String message) {
        // The message is not shown; the loading text switches to the failure text and becomes
        // tappable.
        showLoadFailed();
    }

    @Override
    public void showPhoneError(String message) {
        ToastUtils.show(message);
        showConfirmButton();
        // Closes without calling the listener.
        dismiss();
    }

    @Override
    public void showCaptcha(Bitmap image) {
        showCaptchaImage();
        captchaImage.setImageBitmap(image);
    }

    private void showConfirmButton() {
        confirmLoading.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void showConfirmLoading() {
        confirmLoading.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    private void showCaptchaImage() {
        captchaImage.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setEnabled(true);
        loadingText.setText(ResUtils.getString("m4399_ope_verify_loading_fail_text"));
    }

    private void showLoading() {
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setEnabled(false);
        loadingText.setText(ResUtils.normalize(ResUtils.getString("m4399_ope_loading")));
    }

    public interface SmsCaptchaCallback {
        void onFinished();

        void onCancelled();
    }
}
