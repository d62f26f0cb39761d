/*
 * Action dialog that closes itself when its owner activity receives the close.secondary.dialog
 * broadcast. The receiver is registered in the constructor and unregistered on the first dismiss,
 * so each instance must be dismissed to release it.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class CloseDialog extends ActionDialog {
    /**
     * Sending this action closes every CloseDialog whose owner activity is still alive.
     */
    public static final String closeAction = "close.secondary.dialog";
    public BroadcastReceiver closeReceiver;

    public CloseDialog(Activity ctx, AbsDialog.DialogParams params) {
        super(ctx, params);
        setOwnerActivity(ctx);
        registerCloseReceiver(ctx);
    }
    private void registerCloseReceiver(final Activity activity) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The broadcast is ignored when the owner activity is no longer alive.
                    // Throwables from dismiss are caught so the receiver never crashes.
                    if (!ActivityUtils.isAlive(activity)) return;
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(closeReceiver, filter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The receiver field is nulled after it is unregistered, so a second dismiss does not
        // unregister it again.
        if (closeReceiver != null) {
            getOwnerActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * The body stays empty, because all content comes from the params passed to the constructor.
     */
    @Override
    public void setupContent() {

    }

}
