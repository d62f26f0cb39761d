/*
 * Base for the user-center dialogs, which all close together on a shared close broadcast. The
 * constructor fixes the dialog's style: cancelable, full width, and a fixed theme and animation.
 * It then records the activity as owner and registers a receiver on it for the close filter. The
 * receiver dismisses the dialog if the activity still passes ActivityUtils.isValid. dismiss
 * unregisters that receiver once, and navigateBack, which taps on the root layout also trigger,
 * sends the broadcast so every dialog registered this way closes, this one included.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.extension.index.DialogUtils;
import cn.m4399.operate.support.app.AbsDialog;

public abstract class BasePersonalDialog extends AbsDialog {
    public RelativeLayout rootLayout;

    public BroadcastReceiver receiver;

    public BasePersonalDialog(Activity activity, AbsDialog.DialogParams params) {
        super(activity, params
                .setCancelable(true)
                .setAnimRes(ResUtils.getStyleRes("m4399.Operate.Anim.UserCenterDialog"))
                .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(ResUtils.getStyleRes("m4399.Operate.UserCenterDialog.Theme"))
        );
        // The owner is set before the receiver is registered because dismiss later unregisters
        // through getOwnerActivity().
        setOwnerActivity(activity);
        registerReceiver(activity);
    }

    private void registerReceiver(final Activity activity) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismisses only while ActivityUtils.isValid accepts the captured activity;
                // anything thrown is printed and swallowed so a late broadcast does not propagate
                // an exception.
                try {
                    if (ActivityUtils.isValid(activity)) {
                        dismiss();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(receiver, DialogUtils.createCloseFilter());
    }

    @Override
    public void setupButtons() {
        // Override by subclass
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Nulling the receiver after unregistering makes a second dismiss skip the call, since
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered.
        if (receiver != null) {
            getOwnerActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void setupContent() {
        // The layout must contain a RelativeLayout with this id. Tapping it sends the shared close
        // broadcast instead of dismissing only this dialog.
        rootLayout = (RelativeLayout) findViewById(ResUtils.getViewId("m4399_ope_id_rl_parent"));
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        DialogUtils.applyPadding(rootLayout, false);
    }

    public void navigateBack() {
        DialogUtils.sendCloseBroadcast(getOwnerActivity());
    }
}
