/*
 * Builds the consent dialog for the user agreement and privacy policy. The Builder collects a
 * title, a body, a statement, two button labels and two optional callbacks. build hands them to
 * the private constructor, which inflates the layout, copies each text into its view and binds
 * both buttons to onButtonClick. Nothing appears until the caller calls show on the result.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Description: 用户协议与隐私政策弹窗
 * <br>
 * Only its two buttons close it; back and outside taps do nothing.
 */
public class UserAgreementDialog extends Dialog {

    /**
     * Every builder value is optional; an unset text reaches setText as null, which leaves that
     * view empty.
     */
    private UserAgreementDialog(Builder builder) {
        super(builder.context, ResourcesUtils.getStyleId(builder.context, "jy_sdk_isfloating_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Context context = builder.context;
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_user_agreement_dialog"));
        TextView titleView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_user_agreement_dialog_title"));
        TextView contentView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_user_agreement_dialog_content"));
        TextView statementView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_user_agreement_dialog_statement"));
        Button disagreeButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_user_agreement_dialog_disagree"));
        Button agreeButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_user_agreement_dialog_agree"));

        titleView.setText(builder.titleText);
        contentView.setText(builder.contentText);
        statementView.setText(builder.statementText);
        // The statement's ClickableSpans only receive taps with a link movement method.
        statementView.setMovementMethod(LinkMovementMethod.getInstance());
        disagreeButton.setText(builder.disagreeBtnText);
        agreeButton.setText(builder.agreeBtnText);
        // Both buttons share onButtonClick and differ only in the callback they pass. The lambdas
        // read the builder's fields when clicked, not when built, so a listener set on the builder
        // after build still takes effect.
        disagreeButton.setOnClickListener(v -> onButtonClick(v, builder.disagreeListener));
        agreeButton.setOnClickListener(v -> onButtonClick(v, builder.agreeListener));
    }

    /**
     * Dismisses before running the callback, so the callback finds the dialog already closed and
     * may open the next screen. With no callback the click only closes the dialog.
     */
    private void onButtonClick(View v, View.OnClickListener listener) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * The constructor is private, so create is the only way in; each setter returns the builder
     * for chaining.
     */
    public static class Builder {
        private final Context context;
        private String titleText;
        private String contentText;
        /**
         * A CharSequence rather than a String so that spans, such as the clickable links the
         * movement method serves, reach the view intact.
         */
        private CharSequence statementText;
        private String disagreeBtnText;
        private String agreeBtnText;
        private View.OnClickListener disagreeListener;
        private View.OnClickListener agreeListener;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setStatementText(CharSequence statementText) {
            this.statementText = statementText;
            return this;
        }

        public Builder setDisagreeBtnText(String disagreeBtnText) {
            this.disagreeBtnText = disagreeBtnText;
            return this;
        }

        public Builder setAgreeBtnText(String agreeBtnText) {
            this.agreeBtnText = agreeBtnText;
            return this;
        }

        public Builder setDisagreeBtnClickListener(View.OnClickListener listener) {
            this.disagreeListener = listener;
            return this;
        }

        public Builder setAgreeBtnClickListener(View.OnClickListener listener) {
            this.agreeListener = listener;
            return this;
        }

        public UserAgreementDialog build() {
            return new UserAgreementDialog(this);
        }
    }
}
