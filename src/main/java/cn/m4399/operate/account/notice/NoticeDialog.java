/*
 * Shows one notice as a dialog with an aligned title and a message body that can contain links.
 * setupContent fills both text views and registers the dialog itself as the link-click callback,
 * so a tapped link arrives in onResult and is passed to UrlJumpHandler. setupButtons wires the
 * close icon to dismiss.
 */
package cn.m4399.operate.account.notice;

import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.support.app.AbsDialog;

public class NoticeDialog extends AbsDialog implements PayCallback<String> {
    public final String title;
    /**
     * Not final because setupContent rewrites its line breaks in place.
     */
    public String message;

    public NoticeDialog(String title, String message) {
        // Hosted on the activity that AppContext currently holds; width, layout and theme all come
        // from named resources.
        super(AppContext.getInstance().getActivity(), new AbsDialog.DialogParams()
            .setWidthRes(ResUtils.dimen("m4399_dialog_width_medium"))
            .setLayoutRes(ResUtils.layout("m4399_ope_notice_main_dialog"))
            .setTheme(ResUtils.style("m4399.Operate.Theme.Dialog.Content.Translucent")));

        this.title = title;
        this.message = message;
    }

    /**
     * @see PayCallback#onResult(Result)
     */
    @Override
    public void onResult(Result<String> data) {
        // The clicked link from the message view is handed on together with this dialog and the
        // current activity.
        UrlJumpHandler.handle(AppContext.getInstance().getActivity(), this, data.getData());
    }

    @Override
    public void setupContent() {
        AlignTextView tvTitle = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        // An empty title leaves the title view as the layout defines it.
        if (EmptyChecker.isNotEmpty(title)) {
            tvTitle.setAlignedText(title, ResUtils.color("m4399_ope_color_333333"), 4, 16);
        }

        if (EmptyChecker.isNotEmpty(message)) {
            // CRLF pairs become <br/> so the breaks survive when the text is treated as HTML; a
            // lone \n is left unchanged.
            message = message.replace("\r\n", "<br/>");
            AlignTextView tvMessage = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_message"));
            tvMessage.setAlignedText(message, ResUtils.color("m4399_ope_color_666666"), 3, 14);
            // Link taps in the message come back to onResult.
            tvMessage.setOnALabelClick(this);
        }
    }

    @Override
    public void setupButtons() {
        setOnClick(ResUtils.id("m4399_ope_id_base_dialog_iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyWidth();
    }
}
