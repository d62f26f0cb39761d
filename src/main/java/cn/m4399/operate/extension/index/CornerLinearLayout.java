/*
 * Linear layout that clips its content to rounded corners on one side, using a 10 dp radius. In
 * portrait the top two corners are rounded; in landscape the left two are. On API 21 and above it
 * uses a rounded outline. Below that it clips the canvas to a rounded path built from the radii
 * array and the size saved while measuring.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {
    /**
     * Corner radii as x/y pairs in the order top-left, top-right, bottom-right, bottom-left, which
     * is the order Path.addRoundRect expects.
     */
    public final float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};
    public final boolean portrait;
    public final int radius;
    public int measuredWidth;
    public int measuredHeight;

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        portrait = DialogUtils.isPortrait();
        radius = DialogUtils.dpToPx(10);
        // Portrait gives radii {r,r,r,r,0,0,0,0}; landscape gives {r,r,0,0,0,0,r,r}.
        setRadii(radius, portrait ? radius : 0, 0, portrait ? 0 : radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is extended by the radius past the bottom edge (portrait) or the
                    // right edge (landscape). This pushes those rounded corners outside the view,
                    // so only the other two corners show as rounded.
                    int clipWidth = portrait ? view.getWidth() : view.getWidth() + radius;
                    int clipHeight = portrait ? view.getHeight() + radius : view.getHeight();
                    outline.setRoundRect(0, 0, clipWidth, clipHeight, radius);
                }
            });
            setClipToOutline(true);
        } else {
            int xOffset = getScrollX();
            int yOffset = getScrollY();

            final RectF rect = new RectF(0, yOffset, xOffset + measuredWidth, yOffset + measuredHeight);
            Path roundedRect = new Path();
            roundedRect.addRoundRect(rect, radii, Path.Direction.CW);
            canvas.clipPath(roundedRect);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Saved for the pre-21 clipping path in onDraw.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    private void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }
}
