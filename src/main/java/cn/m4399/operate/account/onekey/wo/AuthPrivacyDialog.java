/*
 * Shows a confirmation dialog for the sign-in agreements, laid out from the privacy layout of the
 * current account's auth page. Cancel only closes it, and confirm runs onConfirm and then closes
 * it. The prompt names two agreements, and each name is tied to onPrivacyClick or
 * onAgreementClick. A subclass therefore supplies what confirming and opening each agreement do.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.Sdk;
import cn.m4399.operate.ResUtils;

/**
 * Dialog to confirm the agreements.
 */
public abstract class AuthPrivacyDialog extends Dialog {

    public AuthPrivacyDialog(Context context) {
        super(context, ResUtils.style("CtAuthDialog"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the SDK's current account is a WoLoginService; any other account type makes this
        // cast throw ClassCastException. The inflated layout must also contain the cancel, confirm
        // and privacy views looked up below.
        setContentView(((WoLoginService) Sdk.getInstance().getCurrentAccount()).getAuthPage()
                .getPrivacyDialogLayout());

        findViewById(ResUtils.id("ct_account_dialog_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        findViewById(ResUtils.id("ct_account_dialog_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onConfirm runs while the dialog is still showing, before dismiss closes
                        // it.
                        onConfirm();
                        dismiss();
                    }
                });

        // Text with highlight.
        TextView privacyView = (TextView) findViewById(ResUtils.id("ct_account_dialog_privacy"));
        ClickableSpanHelper spanHelper = new ClickableSpanHelper(privacyView);

        String phoneAuthName = ResUtils.getString(ResUtils.string("unicom_link_privacy_name"));
        String gameAuthName = ResUtils.getString(ResUtils.string("m4399_ope_quick_auth_agreement"));
        // The same two name strings go into the formatter and into the span items, which pairs
        // each name in the prompt with its click handler.
        String msg = ResUtils.format(ResUtils.string("al_two_formatter_privacy_prompt"),
                new Object[]{phoneAuthName, gameAuthName});
        spanHelper.setClickableText(msg,
                ClickableSpanHelper.newSpanItem(phoneAuthName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPrivacyClick();
                    }
                }),
                ClickableSpanHelper.newSpanItem(gameAuthName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAgreementClick();
                    }
                }));
    }

    public abstract void onConfirm();

    public abstract void onPrivacyClick();

    public abstract void onAgreementClick();
}
