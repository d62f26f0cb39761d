/*
 * A floating dialog with one tip text that the user cannot cancel. setContentTip changes the tip,
 * and the caller closes the dialog.
 */
package com.synono.sdk.channel.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * 加载弹窗: a spinner and a tip while the channel waits on a server; closed in code only.
 */
public class LoadingViewDialog extends Dialog {
    private final TextView contentTip;

    public LoadingViewDialog(Activity activity) {
        super(activity, ResourcesUtils.getStyleId(activity, "jy_sdk_isfloating_dialog"));
        // Back and outside touches are disabled, so only code can close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourcesUtils.getLayoutId(activity, "jychannel_library_loading_dialog"));
        contentTip = (TextView) findViewById(ResourcesUtils.getId(activity, "jychannel_library_loading_tip"));
    }

    public void setContentTip(String tip) {
        contentTip.setText(tip);
    }
}
