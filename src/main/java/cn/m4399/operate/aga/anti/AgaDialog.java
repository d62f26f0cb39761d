/*
 * Shows the anti-addiction dialog, built either from a popup config or from a recharge addiction
 * model, and can show a live countdown in its title. When the title holds the %before_start% tag,
 * setupContent fills it in at once and starts a CountdownTimer task. Each tick rewrites the title,
 * and once the threshold is reached the tick restarts anti-addiction and stops the timer. Links in
 * the button labels and in the AlignTextView labels are all sent through UrlJumpHandler with this
 * dialog as the owner. Dismissing always cancels the countdown.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.DialogPopupConfig;
import cn.m4399.operate.Link;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.CountdownTimer;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.recharge.order.post.AddictionModel;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class AgaDialog extends ActionDialog implements PayCallback<String> {

    public String title;
    public final String content;
    public final String detail;

    public final CharSequence negativeText;
    public final CharSequence positiveText;

    public final View.OnClickListener detailClickListener;
    public String timeFormat;

    public long countdownSec;
    public CountdownTimer timer;
    public CountdownTimer.CountdownTask timerCallback;
    public TouchListener touchListener;

    /**
     * The popup-config form uses the wider dimension whenever content is non-empty. The detail
     * text stays empty when the config has no detail link, which keeps the detail panel hidden.
     */
    public AgaDialog(Activity ctx, DialogPopupConfig dialog, View.OnClickListener detailClickListener,
            DialogInterface.OnClickListener onDismissListener, DialogInterface.OnClickListener onReminderListener) {
        super(ctx, new AbsDialog.DialogParams()
                .setTheme(ResUtils.style("m4399.Operate.Theme.Dialog.Translucent"))
                .setLayoutRes(ResUtils.layout("m4399_ope_aga_dialog"))
                .setWidthRes(ResUtils.dimen(TextUtils.isEmpty(dialog.content) ? "m4399_dialog_width_normal" : "m4399_ope_dialog_width_big"))
                .setNegativeButton(dialog.negativeButtonText(), onDismissListener)
                .setPositiveButton(dialog.positiveButtonText(), onReminderListener));
        setCanceledOnTouchOutside(false);
        setOwnerActivity(ctx);

        negativeText =       dialog.negativeButtonText();
        positiveText =       dialog.positiveButtonText();

        title =              dialog.title;
        content =            dialog.content;

        Link detailLink = dialog.detail;
        this.detail = detailLink == null ? "" : detailLink.text;
        this.detailClickListener = detailClickListener;

        countdownSec = dialog.beforeStart;
        timeFormat   = dialog.beforeStartFormat;
    }

    /**
     * The addiction-model form parses both button labels as HTML, so they can carry links. Its
     * negative button only cancels the dialog, and it takes its countdown seconds and format from
     * the model.
     */
    public AgaDialog(Activity ctx, AddictionModel dialogModel, String title, View.OnClickListener detailClickListener,
                     DialogInterface.OnClickListener positiveBtnListener) {
        super(ctx, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_aga_dialog"))
                .setWidthRes(ResUtils.dimen("m4399_dialog_width_normal"))
                .setNegativeButton(Html.fromHtml(dialogModel.button1Content), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(Html.fromHtml(dialogModel.button2Content), positiveBtnListener));
        setCanceledOnTouchOutside(false);
        setOwnerActivity(ctx);

        negativeText = Html.fromHtml(dialogModel.button1Content);
        positiveText = Html.fromHtml(dialogModel.button2Content);

        this.title   = title;
        this.content = dialogModel.tips;
        // The detail row only appears when the model has a detail URL, and it always shows the
        // same string resource, never the URL itself.
        this.detail = TextUtils.isEmpty(dialogModel.detailUrl) ? "" : ResUtils.getString(ResUtils.string("m4399_ope_remain_time_check_detail"));
        this.detailClickListener = detailClickListener;

        countdownSec = dialogModel.beforeStart;
        timeFormat   = dialogModel.beforeStartFormat;
    }

    @Override
    public void dismiss() {
        // The countdown is cancelled after the dismissal so the timer stops rewriting a title that
        // is no longer shown.
        super.dismiss();
        cancelCountdown();
    }

    @Override
    public void setupButtons() {
        super.setupButtons();

        // Label views are only reworked when their text is non-empty, because an empty label has
        // no URL spans to replace.
        if (!TextUtils.isEmpty(negativeText)) {
            makeUrlSpansClickable((TextView) findViewById(ResUtils.id("m4399_id_tv_negative")));
        }
        if (!TextUtils.isEmpty(positiveText)) {
            makeUrlSpansClickable((TextView) findViewById(ResUtils.id("m4399_id_tv_positive")));
        }
    }

    @Override
    public void setupContent() {
        AlignTextView alignTitle =  findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        // The tag is replaced before the first frame so the starting time shows at once; title
        // must be non-null here. For example, with 90 seconds and format "%min%:%sec%", the tag
        // becomes "1:30".
        alignTitle.setContent(
                title.contains("%before_start%") ? title.replace("%before_start%", buildCountdownText(countdownSec, timeFormat)) : title,
                ResUtils.color("m4399_ope_color_666666"), 4, 14);
        // A countdown only runs for a positive duration, so with zero or less the title stays
        // fixed.
        if (countdownSec > 0) {
            restartCountdown(alignTitle, countdownSec, title, "%before_start%");
        }

        AlignTextView alignContent = findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        alignContent.setIndentLeft(8);
        alignContent.setIndentRight(8);
        alignContent.setContent(content, ResUtils.color("m4399_ope_color_888888"), 3, 12);

        // Passing this dialog as the label-click callback means tapped links reach onResult and
        // then UrlJumpHandler.
        alignTitle.setOnALabelClick(this);
        alignContent.setOnALabelClick(this);

        TextView txtDetail = findViewById(ResUtils.id("m4399_ope_id_tv_detail"));
        // The detail panel is only made visible and clickable when there is detail text.
        if (!TextUtils.isEmpty(detail)) {
            txtDetail.setText(detail);
            View panel = findViewById(ResUtils.id("m4399_ope_id_ll_detail"));
            panel.setVisibility(View.VISIBLE);
            panel.setOnClickListener(detailClickListener);
        }
    }

    private void restartCountdown(AlignTextView alignTitle, long remainSec, String title, String tagBeforeStart) {
        // The old timer is cancelled first, because startCountdown does nothing while a timer is
        // still set.
        cancelCountdown();
        startCountdown(alignTitle, remainSec, title, tagBeforeStart);
    }

    private void startCountdown(final AlignTextView alignTitle, final long remainSec, final String title, final String tagBeforeStart) {
        if (timer != null) { return; }
        timer = new CountdownTimer(1);

        timerCallback = new CountdownTimer.CountdownTask(remainSec) {

            @Override
            public void onTick(boolean surplus, long surplusBigger, long sleepSec, long expire) {
                Logger.printDebug("====== AbsoluteConditionTask %s: Do task when threshold(%s sec) reached, now sleepSec: %s sec",
                        hashCode(), threshold, sleepSec);

                // When sleepSec reaches the threshold, the anti-addiction flow restarts and this
                // dialog's timer is dropped. The title is still rewritten once more on that same
                // tick.
                if (sleepSec >= threshold) {
                    AppContext.getInstance().getAntiAddiction().restart();
                    cancelCountdown();
                }
                // The title shows threshold minus sleepSec, so the displayed time falls by the
                // elapsed time on each tick.
                if (title.contains(tagBeforeStart)) {
                    alignTitle.updateContent(title.replace(tagBeforeStart, formatCountdown(AgaDialog.this, threshold - sleepSec, timeFormat)),
                            ResUtils.color("m4399_ope_color_666666"), 4, 14);
                }
            }
        };
        timer.add(timerCallback);
        timer.start();
    }

    public void cancelCountdown() {
        // The method returns at once unless both a timer and a task are set. Clearing both fields
        // afterwards lets a later startCountdown create a new timer.
        if (timer == null || timerCallback == null) { return; }
        timer.stop();
        timer.remove(timerCallback);
        timer = null;
        timerCallback = null;
    }

    private String buildCountdownText(long totalSec, String format) {
        // For 93784 seconds this gives 1 day, 2 hours, 3 minutes and 4 seconds. Hours are taken
        // modulo one day and minutes modulo one hour.
        long day  = totalSec / 86400;
        long hour = totalSec % 86400 / 3600;
        long min  = totalSec % 3600 / 60;
        long sec  = totalSec % 60;

        // An empty format gives an empty string. A format with none of the four tags also gives an
        // empty string, because result is only set by a replacement.
        if (TextUtils.isEmpty(format)) { return ""; }

        String result = "";
        if (format.contains("%day%")) { result = format.replace("%day%", "" + day); }

        if (format.contains("%hour%")) {
            // Each tag is replaced into the format only while result is still empty, and into
            // result after that, so all the tags present add up. For example, "%hour%:%min%" with
            // 3725 seconds gives "1:2".
            if (result.isEmpty()) { result = format.replace("%hour%", "" + hour); }
            else { result = result.replace("%hour%", "" + hour); }
        }

        if (format.contains("%min%")) {
            if (result.isEmpty()) { result = format.replace("%min%", "" + min); }
            else { result = result.replace("%min%", "" + min); }
        }

        if (format.contains("%sec%")) {
            if (result.isEmpty()) { result = format.replace("%sec%", "" + sec); }
            else { result = result.replace("%sec%", "" + sec); }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is passed to the touch listener. The event still goes to the
        // superclass, so touches outside still do not cancel the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouch(event);
            }
        }
        return super.onTouchEvent(event);
    }

    public AgaDialog setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    public void onResult(Result<String> result) {
        // Label-link results carry the URL as data, and it is handled with this dialog as the
        // source.
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

    /**
     * URLSpans are swapped for ClickableSpans so a tap calls UrlJumpHandler instead of the default
     * link action. LinkMovementMethod is needed for spans to get taps at all, and a transparent
     * highlight hides the press colour.
     */
    private void makeUrlSpansClickable(TextView textView) {
        CharSequence text = textView.getText();
        SpannableStringBuilder editor = new SpannableStringBuilder(text);
        URLSpan[] links = editor.getSpans(0, text.length(), URLSpan.class);
        if (links.length > 0) {
            for (URLSpan span : links) {
                replaceUrlSpan(editor, span);
            }
            textView.setText(editor);
            textView.setHighlightColor(ResUtils.getColor(android.R.color.transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Any click listener already on the view is cleared, so on a label with a link a tap
            // goes only through the span.
            textView.setOnClickListener(null);
        }
    }

    private void replaceUrlSpan(SpannableStringBuilder editor, final URLSpan span) {
        int flags = editor.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UrlJumpHandler.handle(getOwnerActivity(), AgaDialog.this, span.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The new span covers the whole label, not just the original link range, and it keeps the
        // original span flags, so tapping anywhere on the label opens that URL.
        editor.setSpan(clickable, 0, editor.length(), flags);
        editor.removeSpan(span);
    }

    /**
     * This is a static entry point to the given dialog's countdown formatter, used by the timer
     * callback.
     */
    public static String formatCountdown(AgaDialog dialog, long totalSec, String format) {
        return dialog.buildCountdownText(totalSec, format);
    }

}
