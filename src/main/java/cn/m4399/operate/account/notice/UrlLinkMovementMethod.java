/*
 * Touch handling for text containing URLSpan links. A press highlights the link under the finger,
 * and a release opens its URL in a full-screen HtmlDialog instead of running the span's own click.
 * Events that are not a down or an up on a link fall through to LinkMovementMethod.
 */
package cn.m4399.operate.account.notice;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlDialog;

public class UrlLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView tv, Spannable s, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch from view coordinates to layout coordinates by removing the
            // padding and then adding the scroll offset. For example, a touch at y=120 with top
            // padding 20 and scrollY 300 maps to layout y=400.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            // The resolved line and offset are the ones nearest to the point, so they come from
            // text positions, not pixels.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query returns the spans covering that offset; only the first one is
            // used.
            URLSpan[] link = s.getSpans(off, off, URLSpan.class);
            if (link.length == 0) {
                // Touching plain text clears any link highlight left by an earlier press.
                Selection.removeSelection(s);
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    String url = link[0].getURL();
                    // Opened on AppContext's current activity rather than on tv's context, as a
                    // cancelable full-screen dialog.
                    HtmlDialog dialog = new HtmlDialog(AppContext.getInstance().getActivity(),
                        url, DialogBuilder.MODE_OUTSIDE,
                        new AbsDialog.DialogParams().setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                            .setLayoutRes(
                                ResUtils.layout("m4399_ope_support_fragment_html"))
                            .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setCancelable(true));
                    dialog.show();
                } else {
                    // On press the link's whole range is selected, which shows as a highlight
                    // until it is released or another touch clears it.
                    Selection.setSelection(s,
                        s.getSpanStart(link[0]),
                        s.getSpanEnd(link[0]));
                }
                // Both events are consumed on a link so the base class does not handle them as
                // well.
                return true;
            }
        }

        // Moves, cancels and touches outside links go to the base movement method, so the text
        // can still be scrolled.
        return super.onTouchEvent(tv, s, event);
    }
}
