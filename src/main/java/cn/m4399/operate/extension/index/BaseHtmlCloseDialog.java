/*
 * Base for the web dialogs in this package that close as a group. Each instance registers its own
 * receiver for one shared close broadcast. Any of them, or other code, can send that broadcast to
 * dismiss every one still open. Tapping the outer layout sends it, while DialogUtils.applyPadding
 * stops taps on the inner content from reaching that layout.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

public abstract class BaseHtmlCloseDialog extends HtmlDialog {
    /**
     * Set in the constructor and cleared in dismiss; null means the receiver is already
     * unregistered.
     */
    public BroadcastReceiver closeReceiver;
    public final boolean fullScreen;
    public RelativeLayout container;

    public BaseHtmlCloseDialog(final Activity activity, boolean full, String url, int mode,
                               AbsDialog.DialogParams params) {
        super(activity, url, mode, params
                .setCancelable(true)
                .setAnimRes(ResUtils.style("m4399.Operate.Anim.UserCenterDialog"))
                .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(ResUtils.style("m4399.Operate.UserCenterDialog.Theme")));
        // This must come before registration, because dismiss unregisters through
        // getOwnerActivity.
        setOwnerActivity(activity);
        registerCloseReceiver(activity);
        fullScreen = full;
    }

    private void registerCloseReceiver(final Activity activity) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The dialog is not dismissed once the owning activity is no longer alive. Any
                    // error thrown while dismissing is only logged, so broadcast delivery itself
                    // does not fail.
                    if(ActivityUtils.isAlive(activity)) {
                        dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        activity.registerReceiver(closeReceiver, DialogUtils.createCloseFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The null check and reset make repeated dismiss calls unregister only once.
        if (null != closeReceiver) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    public void sendCloseBroadcast() {
        DialogUtils.sendCloseBroadcast(getOwnerActivity());
    }

    @Override
    public void setupContent() {
        super.setupContent();

        container = (RelativeLayout) findViewById(ResUtils
                .id("m4399_ope_id_rl_parent"));
        // Taps on the outer parent, outside the inner content, close every open dialog of this
        // family, not just this one.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseBroadcast();
            }
        });

        // Left or top padding for container, depending on orientation.
        DialogUtils.applyPadding(container, fullScreen);
    }
}
