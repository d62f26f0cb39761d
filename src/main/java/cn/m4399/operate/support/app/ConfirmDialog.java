/*
 * Confirmation dialog with a fixed layout, optional scrollable message text, and title and buttons
 * filled in by ActionDialog.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

public class ConfirmDialog extends ActionDialog {
    public CharSequence message;

    public ConfirmDialog(Activity context, DialogParams params, int message) {
        this(context, params);
        // The message string is resolved during construction; setupContent reads the field later,
        // during onCreate.
        this.message = context.getString(message);
    }

    public ConfirmDialog(Activity context, DialogParams params, CharSequence message) {
        this(context, params);
        this.message = message;
    }

    public ConfirmDialog(Activity context, DialogParams params) {
        // Writes the confirm layout into the caller's params object, so a reused params keeps this
        // layout.
        super(context, params.setLayoutRes(ResUtils.layoutId("m4399_ope_support_dialog_confirm_layout")));
        if (params.widthRes == 0) {
            params.setWidthRes(ResUtils.dimenId("m4399_dialog_width_medium"));
        }
    }

    @Override
    public void setupContent() {
        // The message stub is inflated only for non-empty text. The movement method lets long
        // messages scroll inside the text view.
        if (!TextUtils.isEmpty(message)) {
            ((ViewStub) findViewById(ResUtils.id("m4399_component_stub_msg_view"))).inflate();
            TextView messageView = (TextView) findViewById(ResUtils.id("m4399_component_tv_message"));
            messageView.setMovementMethod(new ScrollingMovementMethod());
            messageView.setText(message);
        }
    }
}
