/*
 * Shows a dialog, sized to wrap its content, with a spinning loading image and an optional
 * message. The message string is resolved once in the constructor; setupButtons writes it into the
 * message view when it is non-empty, and setupContent starts the LoadingAnimator on the image.
 * showProgress builds and shows the dialog in one call and returns it so the caller can dismiss it
 * later.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.component.progress.LoadingAnimator;

/**
 * Progress dialog showing a loading animation and an optional message.
 */
public class ProgressDialog extends AbsDialog {

    public final CharSequence message;

    public ProgressDialog(Activity activity, int message) {
        super(activity, new DialogParams()
                .setLayoutRes(ResUtils.getLayout("m4399_ope_support_dialog_progress_layout"))
                .setWidthRes(WindowManager.LayoutParams.WRAP_CONTENT)
                .setTheme(ResUtils.getStyle("m4399.Theme.Dialog.Base")));

        // Resolved at construction, so later changes made through setMessageRes do not update this
        // field.
        this.message = ResUtils.getString(message);
    }

    public static ProgressDialog showProgress(Activity activity, int message) {
        ProgressDialog dialog = new ProgressDialog(activity, message);
        dialog.show();
        return dialog;
    }

    public void setMessageRes(int message) {
        setTextRes(ResUtils.getId("m4399_id_tv_progress_message"), message);
    }

    @Override
    public void setupButtons() {
        // An empty message leaves the text view with whatever its layout defines.
        if (!TextUtils.isEmpty(message)) {
            setText(ResUtils.getId("m4399_id_tv_progress_message"), message);
        }
    }

    @Override
    public void setupContent() {
        // The tint comes from the "m4399_color_progress" color resource.
        LoadingAnimator.start((ImageView) findViewById(ResUtils.getId("m4399_id_iv_cpb")),
                ResUtils.getColor(ResUtils.getColorId("m4399_color_progress")),
                0);
    }
}
