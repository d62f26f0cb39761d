/*
 * Full-screen dialog for verifying by phone: the user enters a number, gets an SMS code through
 * SMSCaptchaDialog, then submits the code. Sending goes from sendCode to the captcha dialog, whose
 * onFinished callback starts a countdown that hides the send button until it ends. Submitting goes
 * from submitCode to PhoneValidatePresenter, which calls back into showLoading, hideLoading,
 * showError and onVerifySuccess here. The view fields and the presenter are assigned only in
 * setupContent, and the dismiss listener registered there stops the timer and unhooks the
 * watchers.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.SimpleTextWatcher;

public class SmsVerifyDialog extends VerifyBaseDialog
        implements View.OnClickListener, SMSCaptchaDialog.SmsCaptchaCallback,
        PhoneValidatePresenter.PhoneValidateView {
    public static final int COUNTDOWN_SECONDS = 60;
    public static final int PHONE_LENGTH = 11;
    public static final int CODE_LENGTH = 6;

    /**
     * Assigned in setupContent; these stay null until it runs.
     */
    public EditText phoneInput, codeInput;
    public Button sendCodeButton;
    public Button confirmButton;
    public TextView countdownText;
    // Captcha for sending sms.
    public final SMSCaptchaDialog captchaDialog;
    public final ProgressDialog progressDialog;
    /**
     * Seconds shown by the countdown label; reset to COUNTDOWN_SECONDS in onFinished before each
     * new run.
     */
    public int countdown = COUNTDOWN_SECONDS;
    public PhoneValidatePresenter presenter;

    /**
     * Ticks once per second over COUNTDOWN_SECONDS. Each tick shows the current countdown value
     * and then lowers it, so the label counts down from COUNTDOWN_SECONDS; when time runs out the
     * label hides and the send button comes back.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String countdownTip = ResUtils.format(ResUtils.stringId("m4399_ope_verify_sms_down_timer_text"), countdown);
            countdownText.setText(countdownTip);
            countdown--;
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Both watchers apply the same rule from either field: confirm is enabled only while the phone
     * field holds exactly PHONE_LENGTH characters and the code field is not empty. Example: a
     * 10-digit number keeps confirm disabled whatever the code says.
     */
    public final TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled(s.toString().length() == PHONE_LENGTH && !codeInput.getText().toString().isEmpty());
        }
    };
    public final TextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled(
                    !s.toString().isEmpty() && phoneInput.getText().toString().length() == PHONE_LENGTH);
        }
    };

    /**
     * The captcha and progress dialogs are built once here and reused for every send and submit.
     */
    public SmsVerifyDialog(Activity activity, String token, PayCallback<VerifyParams> listener) {
        super(activity, new AbsDialog.DialogParams().setTheme(ResUtils.styleId("m4399.Operate.Theme.Dialog.Fullscreen"))
                        .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setLayoutRes(ResUtils.layoutId("m4399_ope_verify_sms_fragment")),
                listener);
        setOwnerActivity(activity);
        progressDialog = new ProgressDialog(activity, ResUtils.stringId("m4399_ope_loading"));
        captchaDialog = new SMSCaptchaDialog(activity, token);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this listener and are told apart by view id.
        if (id == ResUtils.id("m4399_sms_verify_code_btn")) {
            sendCode();
        } else if (id == ResUtils.id("m4399_ope_sms_verify_confirm_btn")) {
            submitCode();
        }
    }

    private void sendCode() {
        String phoneNumber = phoneInput.getText().toString();
        // Checked here because the send button is never disabled for a short number; the length
        // filter only caps input at PHONE_LENGTH.
        if (phoneNumber.length() != PHONE_LENGTH) {
            ToastUtils.show(ResUtils.stringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        // Try to send verification code via sms.
        captchaDialog.show();
        captchaDialog.setPhoneNumber(phoneNumber);
        // When sms sent, the listener `onFinished()` from caller(SMSCaptchaDialog) will be invoked.
    }

    private void submitCode() {
        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // Repeats the watchers' rule as a guard before any request, with a separate message for
        // each field that fails.
        if (phone.length() != PHONE_LENGTH) {
            ToastUtils.show(ResUtils.stringId("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        if (code.isEmpty()) {
            ToastUtils.show(ResUtils.stringId("m4399_ope_verify_sms_code_err_text"));
            return;
        }
        // presenter is created in setupContent, so this only works after the content has been set
        // up.
        presenter.validatePhoneCode(code, phone);
    }

    @Override
    public void setupContent() {
        // Lets the base class build the title bar and return button before the fields are looked
        // up.
        super.setupContent();
        phoneInput = findViewById(ResUtils.id("m4399_sms_verify_phone_number"));
        phoneInput.setImeActionLabel(ResUtils.getString(ResUtils.stringId("m4399_action_confirm")), EditorInfo.IME_ACTION_DONE);
        codeInput = findViewById(ResUtils.id("m4399_sms_verify_sms_code"));
        sendCodeButton = findViewById(ResUtils.id("m4399_sms_verify_code_btn"));
        confirmButton = findViewById(ResUtils.id("m4399_ope_sms_verify_confirm_btn"));
        countdownText = findViewById(ResUtils.id("m4399_sms_verify_down_timer_text"));
        presenter = new PhoneValidatePresenter(this);

        // Length filters cap the phone at PHONE_LENGTH and the code at CODE_LENGTH characters, and
        // both fields request numeric input.
        InputFilter[] filters = {new InputFilter.LengthFilter(PHONE_LENGTH)};
        phoneInput.setFilters(filters);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);
        filters = new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)};
        codeInput.setFilters(filters);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setImeActionLabel(ResUtils.getString(ResUtils.stringId("m4399_action_done")), EditorInfo.IME_ACTION_DONE);
        sendCodeButton.setOnClickListener(this);
        // Registers this dialog to receive onFinished and onCancelled from the captcha dialog.
        captchaDialog.setListener(this);
        confirmButton.setOnClickListener(this);
        // Event listeners.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the countdown so its ticks no longer touch a closed dialog, closes the
                // captcha dialog this one owns, and unhooks both watchers; hideLoading clears a
                // progress dialog left by a request still pending.
                countDownTimer.cancel();
                captchaDialog.dismiss();
                codeInput.removeTextChangedListener(codeWatcher);
                phoneInput.removeTextChangedListener(phoneWatcher);
                hideLoading();
            }
        });
    }

    @Override
    public void onFinished() {
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        countdown = COUNTDOWN_SECONDS;
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void showLoading() {
        // Both loading methods check isShowing first, so repeated calls do not stack or
        // re-dismiss.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onVerifySuccess(VerifyParams params) {
        // Reports success to the caller with the presenter's VerifyParams and then closes; the
        // presenter's later hideLoading call finds nothing showing.
        hideLoading();
        ToastUtils.show(ResUtils.stringId("m4399_ope_verify_success"));
        listener.onResult(new Result<>(Result.SUCCESS, params));
        dismiss();
    }
}
