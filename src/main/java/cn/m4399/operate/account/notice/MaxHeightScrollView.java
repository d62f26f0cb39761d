/*
 * A ScrollView that caps its own height with a dimension resource read once at construction, so
 * long content scrolls inside a bounded box instead of stretching its parent. All three
 * constructors load the same value into maxHeight, and onMeasure swaps in an AT_MOST spec whenever
 * that value is positive.
 */
package cn.m4399.operate.account.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.ResUtils;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Pixel cap from the dimen resource; zero or less turns the cap off in onMeasure.
     */
    public final int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
        maxHeight = getResources().getDimensionPixelOffset(
            ResUtils.dimen("m4399_ope_notice_dialog_scroll_height"));
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = getResources().getDimensionPixelOffset(
            ResUtils.dimen("m4399_ope_notice_dialog_scroll_height"));
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = getResources().getDimensionPixelOffset(
            ResUtils.dimen("m4399_ope_notice_dialog_scroll_height"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec;
        // The parent's height spec is replaced, not combined: the child is offered up to maxHeight
        // whatever the parent passed in.
        if (maxHeight > 0) {
            measureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            measureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
