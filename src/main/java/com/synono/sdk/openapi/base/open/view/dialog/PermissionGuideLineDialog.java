/*
 * Builds a modal notice about permissions from a fixed layout: Builder.create takes the context,
 * setIKnowBtnClickListener stores an optional callback, and build hands the builder to the private
 * constructor, which inflates the layout and wires its one button.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Description: 权限说明弹窗
 * <br>
 * Its title and text come from the layout; only the "I know" button closes it.
 */
public class PermissionGuideLineDialog extends Dialog {

    private PermissionGuideLineDialog(Builder builder) {
        super(builder.context, ResourcesUtils.getStyleId(builder.context, "jy_sdk_isfloating_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Context context = builder.context;
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_permission_guide_dialog"));
        Button iKnowButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_permission_guide_dialog_i_know"));
        // The handler dismisses before it calls the callback, so a callback that opens another
        // dialog or page does so with this one already closed. A null callback only closes the
        // dialog.
        iKnowButton.setOnClickListener(v -> {
            dismiss();
            if (builder.iKnowListener != null) {
                builder.iKnowListener.onClick(v);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener iKnowListener;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder setIKnowBtnClickListener(View.OnClickListener listener) {
            this.iKnowListener = listener;
            return this;
        }

        public PermissionGuideLineDialog build() {
            return new PermissionGuideLineDialog(this);
        }
    }
}
