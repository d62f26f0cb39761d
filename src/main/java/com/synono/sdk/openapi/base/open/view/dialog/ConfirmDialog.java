/*
 * A confirm dialog whose layout and views are found by name. Builder gathers the title, message,
 * formatting, button texts, visibilities and click listeners, and build() passes it to the private
 * constructor. The constructor inflates jy_sdk_confirm_dialog, applies each setting once, and
 * wires both buttons to dismiss and then call their listener. Texts and layout settings are fixed
 * at construction, while click listeners are read from the Builder at tap time.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Description: 确认弹窗(标题、消息、取消和确定按钮)
 * <br>
 * Not closed by back or an outside tap unless the caller turns that on after show.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialog(Builder builder) {
        // If the style lookup gave 0, Dialog uses its default theme.
        super(builder.context, builder.themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Context context = builder.context;
        // setContentView must come before the findViewById calls, or they find nothing.
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_confirm_dialog"));
        // The layout must contain all four ids; the setters below use these views without null
        // checks.
        TextView titleView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_confirm_dialog_title"));
        TextView msgView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_confirm_dialog_msg"));
        Button cancelButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_confirm_dialog_cancel"));
        Button confirmButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_confirm_dialog_confirm"));

        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
        }
        // A null msg shows as empty text.
        msgView.setText(builder.msg);
        msgView.setGravity(builder.msgGravity);
        // The defaults, add 0 and multiply 1, give normal spacing; (4f, 1.2f) gives 1.2 times the
        // line height plus 4 pixels.
        msgView.setLineSpacing(builder.lineSpacingAdd, builder.lineSpacingMult);
        // A null button text keeps the layout's default (取消 / 确定).
        if (builder.cancelText != null) {
            cancelButton.setText(builder.cancelText);
        }
        if (builder.confirmText != null) {
            confirmButton.setText(builder.confirmText);
        }
        // Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the button's space.
        cancelButton.setVisibility(builder.cancelVisibility);
        confirmButton.setVisibility(builder.confirmVisibility);
        // builder.cancelClick and builder.confirmClick are read when the button is tapped, so a
        // click listener set on the Builder after build still takes effect.
        cancelButton.setOnClickListener(v -> onButtonClick(v, builder.cancelClick));
        confirmButton.setOnClickListener(v -> onButtonClick(v, builder.confirmClick));
    }

    /**
     * Shared by both buttons; a null listener just closes the dialog.
     */
    private void onButtonClick(View v, View.OnClickListener listener) {
        // Dismiss comes first, so callers' dismiss listeners run for a button tap too.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private String title;
        private String msg;
        /**
         * Centred by default; any Gravity flags are accepted.
         */
        private int msgGravity = Gravity.CENTER;
        private float lineSpacingAdd = 0f;
        private float lineSpacingMult = 1f;
        /**
         * Null until set, which keeps the layout's own button text.
         */
        private String cancelText;
        private String confirmText;
        /**
         * Both buttons are visible unless hidden through the setters.
         */
        private int cancelVisibility = View.VISIBLE;
        private int confirmVisibility = View.VISIBLE;
        private View.OnClickListener cancelClick;
        private View.OnClickListener confirmClick;

        public Builder(Context context) {
            // Uses the style named jy_sdk_isfloating_dialog, or theme id 0 if the app does not
            // have it.
            this(context, ResourcesUtils.getStyleId(context, "jy_sdk_isfloating_dialog"));
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * A null or empty title hides the title view.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setMsgGravity(int gravity) {
            this.msgGravity = gravity;
            return this;
        }

        public Builder setMsgLineSpacing(float add, float mult) {
            this.lineSpacingAdd = add;
            this.lineSpacingMult = mult;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelButtonVisible(int visibility) {
            this.cancelVisibility = visibility;
            return this;
        }

        public Builder setConfirmButtonVisible(int visibility) {
            this.confirmVisibility = visibility;
            return this;
        }

        public Builder setCancelClick(View.OnClickListener listener) {
            this.cancelClick = listener;
            return this;
        }

        public Builder setConfirmClick(View.OnClickListener listener) {
            this.confirmClick = listener;
            return this;
        }

        /**
         * Each call makes a new dialog; showing it is left to the caller.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }
}
