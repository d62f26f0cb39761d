/*
 * TextView that applies text, colour, size and line spacing together in setContent. A String
 * containing "<" is parsed as HTML. Its URL spans are swapped for clickable spans that pass the
 * href to the labelClick callback instead of opening it. The four alias methods at the end all
 * forward to setContent. The listener is read at tap time, so it may be set before or after the
 * content.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

/**
 * A text view for the SDK's notices: sets text (HTML allowed), colour, line spacing (dp) and
 * size (sp) in one call; taps on the text's links go to the listener given to setOnALabelClick
 * as the link's href.
 */
public class AlignTextView extends TextView {
    private PayCallback<String> labelClick;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnALabelClick(PayCallback<String> callback) {
        this.labelClick = callback;
    }

    public void setContent(CharSequence text, int color, float lineSpacingDp, float sizeSp) {
        CharSequence shown = text == null ? "" : text;
        // Only a String containing "<" is treated as HTML; a Spanned or plain text is shown as
        // given, and the movement method is left as it was.
        if (shown instanceof String && ((String) shown).contains("<")) {
            shown = linkify(Html.fromHtml((String) shown));
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Extra spacing is given in pixels converted from dp with a multiplier of 1, so
        // lineSpacingDp 4 adds four dp between lines.
        setLineSpacing(ResUtils.dp(lineSpacingDp), 1f);
        setText(shown);
    }

    private CharSequence linkify(CharSequence html) {
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is removed first so the default link handling does not also open it; the
            // closure still keeps the span to read its URL.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelClick != null) {
                        // The href is sent as the result's data with SUCCESS; with no listener
                        // set, a tap does nothing.
                        labelClick.onResult(new Result<>(Result.SUCCESS, span.getURL()));
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public void setIndentLeft(int dp) {
        // Only this side's padding changes, converted from dp; the other sides keep their current
        // values.
        setPadding(ResUtils.dp(dp), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setIndentRight(int dp) {
        setPadding(getPaddingLeft(), getPaddingTop(), ResUtils.dp(dp), getPaddingBottom());
    }

    public void setAlignedText(CharSequence text, int color, float spacing, float sp) { setContent(text, color, spacing, sp); }
    public void setAlignText(CharSequence text, int color, float spacing, float sp) { setContent(text, color, spacing, sp); }
    public void setStyledText(CharSequence text, int color, float spacing, float sp) { setContent(text, color, spacing, sp); }
    public void updateContent(CharSequence text, int color, float spacing, float sp) { setContent(text, color, spacing, sp); }
}
