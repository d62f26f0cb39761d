/*
 * Turns a string into text with clickable segments. Each item names a substring and a listener,
 * and setClickableText wraps the first occurrence of each substring in a ClickableSpan that calls
 * that listener. The spans draw without underline in the view's own text color, and
 * LinkMovementMethod is installed so taps reach them.
 */
package cn.m4399.operate.account.onekey.wo;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ViewUtils;

/**
 * 可点击的 Span 辅助方法
 */
public class ClickableSpanHelper {
    public final TextView textView;

    public ClickableSpanHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Lets the anonymous span in createClickableSpan reach the view it colors itself from.
     */
    public static TextView getTextView(ClickableSpanHelper helper) {
        return helper.textView;
    }

    public void setClickableText(String clickableText, ClickableSpanItem... spanItems) {
        textView.setText(buildSpannable(clickableText, spanItems));
        // Without a movement method ClickableSpans receive no clicks; the transparent highlight
        // hides the pressed-range tint.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public static ClickableSpanItem newSpanItem(String text, View.OnClickListener listener) {
        return new ClickableSpanItem(text, listener);
    }

    public static class ClickableSpanItem {
        public String text;
        public View.OnClickListener listener;

        public ClickableSpanItem(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    private SpannableStringBuilder buildSpannable(String clickableText,
                                                  ClickableSpanItem... spanItems) {
        SpannableStringBuilder spannableString;
        try {
            spannableString = new SpannableStringBuilder(clickableText);
            for (ClickableSpanItem spanItem : spanItems) {
                // Only the first occurrence is linked. If the text is absent, indexOf returns -1
                // and setSpan throws, which drops every link in the string, not just this one.
                int start = clickableText.indexOf(spanItem.text);
                spannableString.setSpan(createClickableSpan(spanItem.listener), start,
                    start + spanItem.text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 添加链接失败，放弃添加
            spannableString = new SpannableStringBuilder(clickableText);
        }
        return spannableString;
    }

    private ClickableSpan createClickableSpan(final View.OnClickListener listener) {
        return new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // The color is taken from ViewUtils for the view each time the span draws, so it
                // follows the view's text color.
                ds.setColor(ViewUtils.resolveTextColor(getTextView(ClickableSpanHelper.this)));
            }
        };
    }
}
