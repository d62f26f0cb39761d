/*
 * A modal loading popup that back and outside taps cannot dismiss. The code that shows it must
 * close it itself, as SdkInitializer.closeLoadingDialog does.
 */
package com.synono.cqsrc.sdk;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.widget.TextView;

import com.jygame.dlhj.m4399.R;

public class LoadingDialog extends Dialog {
    private TextView loadingText;

    public LoadingDialog(@NonNull Context context) {
        this(context, R.style.LoadingDialogStyle);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.loading_dialog_layout);
        this.loadingText = (TextView) findViewById(R.id.loading_content);
    }

    /**
     * A null message is ignored and the previous text stays. The view reference is filled in by
     * initViews during construction.
     */
    public void setLoadingText(String loadingText) {
        if (this.loadingText != null && loadingText != null) {
            this.loadingText.setText(loadingText);
        }
    }
}
