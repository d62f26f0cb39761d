/*
 * Fills in the title and up to two buttons from DialogParams. A button's stub is inflated only
 * when it has text or a resource id, and text takes priority. After that the layout adapts to the
 * result: a divider when both buttons show, single-button styling when one shows, and a hidden
 * action row when none do. Button clicks call the DialogInterface listeners with this dialog and
 * the matching button constant.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

public abstract class ActionDialog extends AbsDialog {

    public ActionDialog(Activity context, DialogParams params) {
        super(context, params);
    }

    private boolean hasContent(CharSequence text, int titleRes) {
        return !TextUtils.isEmpty(text) || titleRes > 0;
    }

    @Override
    public void setupButtons() {
        // When both title and titleRes are set, the resource wins because it is applied second.
        if (params.title != null) {
            setTitle(params.title);
        }
        if (params.titleRes > 0) {
            setTitle(params.titleRes);
        }

        // A button shows when it has non-empty text or a positive resource id. For example, a null
        // negativeText with negativeTextRes set gives shownNegative true.
        boolean shownNegative = hasContent(params.negativeText, params.negativeTextRes);
        boolean shownPositive = hasContent(params.positiveText, params.positiveTextRes);

        // Set buttons
        if (shownNegative) {
            inflateStub(ResUtils.id("m4399_id_stub_negative_container"));

            // Text takes precedence over the resource when both are present.
            if (TextUtils.isEmpty(params.negativeText)) {
                setTextRes(ResUtils.id("m4399_id_tv_negative"), params.negativeTextRes);
            } else {
                setText(ResUtils.id("m4399_id_tv_negative"), params.negativeText);
            }

            // Without a listener the button still shows, but clicks do nothing.
            if (params.negativeListener != null) {
                setButtonClick(ResUtils.id("m4399_id_tv_negative"), DialogInterface.BUTTON_NEGATIVE,
                        params.negativeListener);
            }
        }
        if (shownPositive) {
            inflateStub(ResUtils.id("m4399_id_stub_positive_container"));

            if (TextUtils.isEmpty(params.positiveText)) {
                setTextRes(ResUtils.id("m4399_id_tv_positive"), params.positiveTextRes);
            } else {
                setText(ResUtils.id("m4399_id_tv_positive"), params.positiveText);
            }

            if (params.positiveListener != null) {
                setButtonClick(ResUtils.id("m4399_id_tv_positive"), DialogInterface.BUTTON_POSITIVE,
                        params.positiveListener);
            }
        }

        // Both buttons shown, add the divider between them.
        if (shownNegative && shownPositive) {
            inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));
        }
        // Only negative button shown, change its color and background.
        else if (shownNegative) {
            // Relies on the just-inflated stub providing this view. A lone negative button gets
            // the primary text colour and the single-button background.
            TextView tv = (TextView) findViewById(ResUtils.id("m4399_id_tv_negative"));
            tv.setTextColor(ResUtils.getColor(ResUtils.colorId("m4399_color_primary")));
            tv.setBackgroundResource(ResUtils.drawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
        // Only positive button shown, change its background.
        else if (shownPositive) {
            findViewById(ResUtils.id("m4399_id_tv_positive")).setBackgroundResource(ResUtils.drawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
        // No dialog buttons
        else {
            // With no buttons, the action row and its divider are hidden if the layout has them.
            View actions = findViewById(ResUtils.id("m4399_id_ll_container"));
            if (actions != null) {
                actions.setVisibility(View.GONE);
            }

            View divider = findViewById(ResUtils.id("m4399_id_divider"));
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }

        // Applies the width right away instead of waiting for the first focus change.
        applyWidth();
    }

    /**
     * Adapts a DialogInterface listener to a view click, passing this dialog and the given which
     * value. The dialog is not dismissed automatically, so the listener has to do that.
     */
    public void setButtonClick(int id, final int which, final DialogInterface.OnClickListener listener) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(ActionDialog.this, which);
                }
            });
        }
    }
}
