/*
 * Shows the one-tap login page: a masked phone number, a login button gated by a privacy checkbox,
 * links to protocol pages and a button for another login method. Layout, logo, extra click targets
 * and animations come from the LabelSource held by the current WoLoginService. Every outcome goes
 * to that service's loginCallback. onCreate loads the intent extras and the service state before
 * binding views, so uiConfig and loginCallback are set before any click is handled.
 */
package cn.m4399.operate.account.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.CarrierType;
import cn.m4399.operate.LabelSource;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * 联通登录页面
 */
public class WoLoginActivity extends FragmentActivity {
    /**
     * Extra names that WoLoginService fills when it starts this activity.
     */
    public static final String KEY_PHONE_NO = "WoLoginActivity.KEY_DESENSITISED_PHONE_NO";
    public static final String KEY_ACCESS_CODE = "WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE";
    public static final long CODE_SUCCESS = 0;
    /**
     * Matches the code that notifyOtherLogin sends.
     */
    public static final long CODE_OTHER_LOGIN = 80201;
    public String phoneNo;
    public String accessCode;
    /**
     * WoLoginService assigns it before launching this page and replaces a null with a default
     * LabelSource.
     */
    public LabelSource uiConfig;
    /**
     * Copied once in loadArguments; when it is null, results become a toast in onLoginResult or a
     * no-op elsewhere.
     */
    public PayCallback<String> loginCallback;

    private void loadArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = intent.getStringExtra(KEY_PHONE_NO);
            accessCode = intent.getStringExtra(KEY_ACCESS_CODE);
        }
        // Falls back to a placeholder string resource when the extra is missing or empty.
        if (TextUtils.isEmpty(phoneNo)) {
            phoneNo = ResUtils.getText(ResUtils.string("ct_account_label_desensitise_phone_no_default"));
        }

        // Casts the current account to WoLoginService, so this page only works while that is the
        // active login implementation.
        WoLoginService service = (WoLoginService) Sdk.getInstance().getCurrentAccount();
        uiConfig = service.getAuthPage();
        loginCallback = service.getLoginCallback();
    }

    public static void onLoginClicked(WoLoginActivity activity) {
        activity.startLogin();
    }

    private void startLogin() {
        showLoading();

        // The result is reported right after the spinner starts, and onLoginResult hides the
        // spinner again.
        onLoginResult(Result.SUCCESS);
    }

    public static void switchToOtherLogin(WoLoginActivity activity) {
        activity.notifyOtherLogin();
    }

    public static void cancelLogin(WoLoginActivity activity) {
        activity.notifyCancelled();
    }

    /**
     * Reports the other-login code and closes the page; with no callback the page stays open.
     */
    private void notifyOtherLogin() {
        if (loginCallback != null) {
            loginCallback.onResult(new Result<String>(80201, false,
                ResUtils.string("unicom_message_80201")));
            finish();
        }
    }

    /**
     * Reports cancellation but does not finish, so each caller closes the page itself.
     */
    private void notifyCancelled() {
        if (loginCallback != null) {
            loginCallback.onResult(new Result<String>(80200, false,
                ResUtils.string("unicom_message_80200")));
        }
    }

    private void bindViews() {
        setClickListener(ResUtils.id("ct_account_nav_return"),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelLogin(WoLoginActivity.this);
                    finish();
                }
            });

        setClickListener(ResUtils.id("ct_account_other_login_way"),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToOtherLogin(WoLoginActivity.this);
                }
            });

        ImageView ivLogo = (ImageView) findViewById(ResUtils.id("ct_account_app_logo"));
        // A configured logo wins. Otherwise the layout's own drawable is kept, and the carrier
        // default is used only when the layout sets none.
        if (uiConfig.getLogoRes() != 0) {
            ivLogo.setImageResource(uiConfig.getLogoRes());
        } else if (ivLogo.getDrawable() == null) {
            ivLogo.setImageResource(CarrierType.current().getDefaultLogoRes());
        }
        TextView tvPhoneNumber = (TextView) findViewById(ResUtils.id("ct_account_insensitive_phone"));
        tvPhoneNumber.setText(phoneNo);

        TextView tvBrand = (TextView) findViewById(ResUtils.id("ct_account_brand_view"));
        tvBrand.setText(ResUtils.getText(ResUtils.string("unicom_label_service_provider")));

        setClickListener(ResUtils.id("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox ckPrivacy = (CheckBox) findViewById(ResUtils.id("ct_auth_privacy_checkbox"));
                // Login starts only with the privacy box ticked; otherwise the privacy dialog
                // appears, and confirming there starts login as well.
                if (ckPrivacy.isChecked()) {
                    onLoginClicked(WoLoginActivity.this);
                } else {
                    openPrivacyDialog(WoLoginActivity.this);
                }
            }
        });

        // 隐私政策
        TextView privacy = (TextView) findViewById(ResUtils.id("ct_auth_privacy_text"));
        ClickableSpanHelper span = new ClickableSpanHelper(privacy);
        String privacyName = ResUtils.getText(ResUtils.string("unicom_link_privacy_name"));
        // The privacy name is inserted into the prompt format and then found again by
        // ClickableSpanHelper, which links its first occurrence.
        String privacyText = getString(ResUtils.string("al_formatter_privacy_prompt"),
            privacyName);
        span.setClickableText(privacyText, ClickableSpanHelper.newSpanItem(
            privacyName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProtocolPage(WoLoginActivity.this,
                        ResUtils.string("m4399_login_privacy_protocol_unicom"));
                }
            }));

        // Runs last, so a configured click item replaces any listener set above on the same view.
        bindClickListeners(uiConfig.getClickItems());
    }

    public static void openProtocolPage(WoLoginActivity activity, int protocol) {
        activity.showProtocolPage(protocol);
    }

    public static void openPrivacyDialog(WoLoginActivity activity) {
        activity.showPrivacyDialog();
    }

    private void showPrivacyDialog() {
        new AuthPrivacyDialog(this) {
            @Override
            public void onConfirm() {
                onLoginClicked(WoLoginActivity.this);
            }

            @Override
            public void onPrivacyClick() {
                openProtocolPage(WoLoginActivity.this,
                    ResUtils.string("m4399_login_privacy_protocol_unicom"));
            }

            @Override
            public void onAgreementClick() {
                openProtocolPage(WoLoginActivity.this,
                    ResUtils.string("m4399_login_privacy_protocol_4399"));
            }
        }.show();
    }

    private void showLoading() {
        // The button is disabled while the spinner replaces its label.
        findViewById(ResUtils.id("ct_account_login_btn")).setEnabled(false);
        findViewById(ResUtils.id("ct_account_login_text")).setVisibility(View.GONE);
        ImageView ivLoading = (ImageView) findViewById(ResUtils.id("ct_account_login_loading"));
        ivLoading.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
            ResUtils.anim("ct_account_rotate_anim_iv"));
        ivLoading.startAnimation(animation);
    }

    private void onLoginResult(Result<Void> customResultInfo) {
        findViewById(ResUtils.id("ct_account_login_btn")).setClickable(true);
        findViewById(ResUtils.id("ct_account_login_text")).setVisibility(View.VISIBLE);
        ImageView ivLoading = (ImageView) findViewById(ResUtils.id("ct_account_login_loading"));
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        long statusCode = customResultInfo.getCode();
        // A missing callback is only toasted; the page still follows the finish rules below.
        if (loginCallback == null) {
            Toast.makeText(this,
                ResUtils.string("m4399_login_error_no_login_listener"),
                Toast.LENGTH_SHORT).show();
        } else if (statusCode == CODE_SUCCESS) {
            // Success passes on the access code received in the intent as the result data.
            loginCallback.onResult(new Result<String>(customResultInfo.getCode(), true,
                "success", accessCode));
        } else {
            loginCallback.onResult(new Result<String>(customResultInfo.getCode(), false,
                customResultInfo.getMessage(), ""));
        }
        // Success, the other-login code and 80200 (the code notifyCancelled sends) always close
        // the page. Any other failure closes it only when keepPageOnFailure is false and no
        // other-login button is visible. For example, a failure with that button hidden finishes,
        // while the same failure with it shown keeps the page.
        if (statusCode == CODE_SUCCESS) {
            finish();
        } else if (statusCode == CODE_OTHER_LOGIN
            || statusCode == 80200
            || (!uiConfig.keepPageOnFailure() && !isOtherLoginWayVisible())) {
            finish();
        }
    }

    private boolean isOtherLoginWayVisible() {
        View otherWay = findViewById(ResUtils.id("ct_account_other_login_way"));
        // A view missing from the layout counts as hidden.
        return (otherWay != null && otherWay.getVisibility() == View.VISIBLE);
    }

    /**
     * Items whose view is not in the current layout are skipped.
     */
    private void bindClickListeners(LabelSource.LabelItem... clickItems) {
        if (clickItems != null && clickItems.length > 0) {
            for (LabelSource.LabelItem item : clickItems) {
                View view = findViewById(item.viewId);
                if (view != null) {
                    view.setOnClickListener(item.listener);
                }
            }
        }
    }

    /**
     * Unlike bindClickListeners, this expects the view to exist; a missing id throws.
     */
    private void setClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    /**
     * The parameter is a string resource id; its text is what the full-screen dialog is given.
     */
    private void showProtocolPage(int string) {
        AbsDialog.DialogParams params = new AbsDialog.DialogParams()
            .setTitleRes(ResUtils.string("ct_account_title_privacy_activity"));
        HtmlFullScreenDialog dialog = new HtmlFullScreenDialog(this,
            ResUtils.getText(string), params);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtils.apply(this);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        loadArguments();
        // Needs uiConfig from loadArguments, so the calls must run in this order.
        setContentView(uiConfig.getLayoutRes());
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports cancellation and closes the page, and returning true consumes the
        // event so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyCancelled();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition comes from uiConfig, so finish relies on loadArguments having run.
        overridePendingTransition(uiConfig.getEnterAnim(), uiConfig.getExitAnim());
    }
}
