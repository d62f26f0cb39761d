/*
 * Shows a title and body text in a CloseDialog built from the caller's params with a fixed
 * under-age layout; RealNameAuth fills it with notice text plus retry and confirm buttons.
 * setupContent styles both texts and registers this dialog for label clicks in them. onResult
 * hands each returned string to UrlJumpHandler along with the owner activity.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.support.app.AbsDialog;

public class UnderAgeDialog extends CloseDialog implements PayCallback<String> {

    public final String titleText;
    public final String contentText;

    public UnderAgeDialog(Activity context, AbsDialog.DialogParams params, String title, String content) {
        // setLayoutRes is applied to the caller's params, so any layout they carried is replaced.
        // The owner activity is stored for UrlJumpHandler.
        super(context, params.setLayoutRes(ResUtils.layout("m4399_ope_aga_under_age_dialog")));
        setOwnerActivity(context);
        titleText = title;
        contentText = content;
    }

    @Override
    public void onResult(Result<String> result) {
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

    @Override
    public void setupContent() {
        AlignTextView atvTitle = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        AlignTextView atvContent = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        atvTitle.setStyledText(titleText, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        atvContent.setStyledText(contentText, ResUtils.color("m4399_ope_color_666666"), 2, 14);

        atvTitle.setOnALabelClick(this);
        atvContent.setOnALabelClick(this);
    }
}
