/*
 * Flow layout for chip views: children are placed left to right and wrap into rows, with dp-based
 * spacing. The last child is a trailing extra option. New chips are inserted before it, and
 * clicking it leaves the current selection unchanged. setItems and addChip bind ViewBinder items
 * to chips within maxChildCount. Clicks report the chip's index and record the selection from the
 * clicked view's tag.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;

import java.util.List;

public class ChipGroup extends ViewGroup {

    /**
     * Spacing values in dp, converted to pixels once in the constructor.
     */
    public static final int DEFAULT_VERTICAL_SPACING = 10;
    public static final int DEFAULT_HORIZONTAL_SPACING = 12;

    public final float horizontalSpacing;
    public final float verticalSpacing;
    public final float paddingTop;
    public ViewBinder selection;
    public int maxChildCount;
    public OnChipClickListener clickListener;

    public ChipGroup(Context context) {
        this(context, null);
    }

    public ChipGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converted with the display density; at density 2, 12 dp becomes 24 px.
        horizontalSpacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HORIZONTAL_SPACING, metrics);
        verticalSpacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DEFAULT_VERTICAL_SPACING, metrics);
        paddingTop = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
    }

    /**
     * Existing chips other than the last child are rebound in place. At a missing or last
     * position, a new chip is inserted before the trailing view, but only while the child count is
     * below maxCount, so surplus items are dropped. Example: one trailing child, maxCount 4 and
     * three items insert three chips. No click listeners are bound here.
     */
    public void setItems(List<? extends ViewBinder> items, int selectedIndex, int maxCount) {
        maxChildCount = maxCount;
        for (int i = 0; i < items.size(); i++) {
            View child = getChildAt(i);
            int totalChildren = getChildCount();
            if (child == null) {
                if (totalChildren < maxCount) {
                    child = addChipView();
                    items.get(i).bindView(child);
                }
            } else if (i < totalChildren - 1) {
                items.get(i).bindView(child);
            } else if (i == totalChildren - 1) {
                if (totalChildren < maxCount) {
                    child = addChipView();
                    items.get(i).bindView(child);
                }
            }
        }
        // An index with no child deselects every chip and leaves selection unchanged.
        setSelected(getChildAt(selectedIndex));
    }

    public void addChip(ViewBinder item) {
        View leaf;
        int totalChildren = getChildCount();
        // When full, the chip just before the trailing option is rebound to the item instead of
        // adding a new one.
        if (totalChildren == maxChildCount) {
            leaf = getChildAt(totalChildren - 2);
            selection = item;
        } else {
            leaf = addChipView();
            bindChildClicks();
        }
        item.bindView(leaf);
        setSelected(leaf);
    }

    private View addChipView() {
        // New chips go before the trailing extra option.
        View leaf = SdkContext.getInflater().inflate(ResUtils.layout("m4399_pay_channel_chip_item"),
                this, false);
        // Index count-1 places the chip ahead of the current last child, which keeps the extra
        // option at the end.
        super.addView(leaf, getChildCount() - 1);
        return leaf;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // x tracks the right edge of the current chip, and y is the 1-based row. Example: with a
        // chip height of 30 px and a vertical spacing of 20 px, row 2 has its bottom at 80 and its
        // top at 50.
        int myWidth = r - l;
        int x = getPaddingLeft();
        int y = 1;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (x + width > myWidth - getPaddingRight()) {
                x = getPaddingLeft() + width;
                y++;
            } else {
                x += width;
            }

            int right = x;
            int bottom = y * height + (y - 1) * (int) verticalSpacing;

            child.layout(right - width, bottom - height, right, bottom);
            // The compound add truncates the float spacing into the int x.
            x += horizontalSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = myWidth - getPaddingLeft() - getPaddingRight();
        int realWidth = 0;
        int y = 1;
        int childHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Measures each child unconstrained, so chips take their natural size.
            child.measure(0, 0);
            int width = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            if (realWidth + width > availableWidth) {
                y++;
                realWidth = width;
            } else
                realWidth += width;

            realWidth += horizontalSpacing;
        }

        int measureWidth = myWidth;
        // Height is rows times the last child's height, plus the gaps between rows and paddingTop;
        // the width is always the spec size.
        int measureHeight = y * childHeight + (y - 1) * (int) verticalSpacing;
        measureHeight += paddingTop;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Must be set before any chip is clicked, since the click handlers call clickListener without
     * a null check.
     */
    public void setItemClickListener(OnChipClickListener itemClickListener) {
        clickListener = itemClickListener;
        bindChildClicks();
    }

    public ViewBinder getSelection() {
        return selection;
    }

    private void bindChildClicks() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int index = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the highlight and selection change.
                    clickListener.onChipClick(ChipGroup.this, child, index);
                    setSelected(child);
                }
            });
        }
    }

    private void setSelected(View selected) {
        int len = getChildCount();
        // The loop starts at the last child, so a click on the extra option returns before any
        // chip is touched, keeping the previous highlight.
        for (int i = len - 1; i > -1; i--) {
            View child = getChildAt(i);
            if (selected == child) {
                if (i == len - 1) // Extra option clicked.
                    return;
                else {
                    child.setSelected(true);
                    selection = (ViewBinder) selected.getTag();
                }
            } else {
                child.setSelected(false);
            }
        }
    }

    public interface OnChipClickListener {
        void onChipClick(ChipGroup chipGroup, View chip, int index);
    }
}
