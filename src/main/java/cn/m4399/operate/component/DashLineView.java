/*
 * Draws one dashed line across the view, set up entirely from the view's tag string in the layout.
 * The constructor parses the tag into a stroke paint with a dash effect. onDraw then rebuilds a
 * single path on every draw, sized to the current width and height.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.m4399.operate.ResUtils;

public class DashLineView extends View {
    public static final String HORIZONTAL_FLAG = "h";

    public final boolean isHorizontal;
    public final Paint paint;
    public final Path path;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // tag format: "orientation,color,dashLength,gapLength"
        String text = (String) getTag();
        // Whitespace is stripped before splitting, so "h, #ccc, 4, 2" reads as horizontal, color
        // #ccc, 4dp dash and 2dp gap. A null tag, fewer than four fields or non-integer lengths
        // throw during construction.
        String[] split = text.replaceAll("\\s*", "").split(",");
        // Any first field other than "h", in any letter case, gives a vertical line.
        isHorizontal = HORIZONTAL_FLAG.equalsIgnoreCase(split[0]);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(parseColorOrDefault(split[1]));
        paint.setStyle(Paint.Style.STROKE);
        // Fields three and four are the dash and gap lengths in dp, converted by ResUtils.dp.
        // Phase 0 makes the line start with a dash.
        paint.setPathEffect(new DashPathEffect(new float[]{
                ResUtils.dp(Integer.parseInt(split[2])),
                ResUtils.dp(Integer.parseInt(split[3]))}, 0));

        path = new Path();
    }

    /**
     * A color Color.parseColor rejects falls back to transparent, so the view is built but draws
     * nothing visible.
     */
    private int parseColorOrDefault(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getResources().getColor(android.R.color.transparent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // Reset first so segments from earlier draws do not pile up in the reused path.
        path.reset();
        if (isHorizontal) {
            // The stroke is as thick as the whole view, and the line sits at a quarter of its
            // height; for example h = 8 gives y = 2.
            paint.setStrokeWidth(h);
            path.moveTo(0, h >> 2);
            path.lineTo(w, h >> 2);
        } else {
            // The stroke is as wide as the view, and the line runs down the right edge x = w, from
            // top to bottom.
            paint.setStrokeWidth(w);
            path.moveTo(w, 0);
            path.lineTo(w, h);
        }
        canvas.drawPath(path, paint);
    }
}
