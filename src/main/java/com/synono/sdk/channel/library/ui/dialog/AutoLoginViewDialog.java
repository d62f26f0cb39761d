/*
 * show starts a 2-second timer on the main looper; when it fires, the dialog closes and
 * onAutoLogin runs. The switch-account button removes that timer first, then closes the dialog and
 * calls onSwitchAccount, so one show leads to one of the two callbacks. Back and outside touches
 * are disabled, so these two paths, or a dismiss from code, are the only ways to close it.
 */
package com.synono.sdk.channel.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * 自动登录弹窗: welcomes the returning player and logs in by itself after AUTO_LOGIN_DELAY_MS, unless
 * the player asks to switch account first.
 */
public class AutoLoginViewDialog extends Dialog {
    public static final long AUTO_LOGIN_DELAY_MS = 2000;

    public interface AutoLoginListener {
        void onAutoLogin();

        void onSwitchAccount();
    }

    /**
     * A main-looper handler, so the timer's dismiss and callback run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView welcomeTip;
    private AutoLoginListener autoLoginListener;
    /**
     * Kept in a field so the switch button can remove this same Runnable from the handler.
     */
    private final Runnable autoLogin = () -> {
        dismiss();
        if (autoLoginListener != null) {
            autoLoginListener.onAutoLogin();
        }
    };

    public AutoLoginViewDialog(Activity activity) {
        super(activity, ResourcesUtils.getStyleId(activity, "jy_sdk_isfloating_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourcesUtils.getLayoutId(activity, "jychannel_library_auto_login_dialog"));
        welcomeTip = (TextView) findViewById(ResourcesUtils.getId(activity, "jychannel_library_auto_login_tip"));
        findViewById(ResourcesUtils.getId(activity, "jychannel_library_auto_login_switch")).setOnClickListener(v -> {
            // Removed first, so a pending auto login cannot fire after the player has chosen to
            // switch.
            handler.removeCallbacks(autoLogin);
            dismiss();
            if (autoLoginListener != null) {
                autoLoginListener.onSwitchAccount();
            }
        });
    }

    public void setWelcomeTipContent(String content) {
        welcomeTip.setText(content);
    }

    public void setAutoLoginListener(AutoLoginListener listener) {
        this.autoLoginListener = listener;
    }

    @Override
    public void show() {
        // The timer is posted after super.show; calling show twice posts two timers.
        super.show();
        handler.postDelayed(autoLogin, AUTO_LOGIN_DELAY_MS);
    }
}
