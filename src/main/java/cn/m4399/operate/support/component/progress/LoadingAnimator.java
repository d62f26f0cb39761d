/*
 * start puts an Arc drawable into the image view, then rotates the whole view once a second,
 * forever, at a constant speed, so the open arc appears to spin. Arc draws 270 degrees of a
 * 4-pixel stroke, inset inside its bounds and starting at startAngle.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The SDK's loading spinner: an arc drawn in the given colour, turning in the image view.
 */
public final class LoadingAnimator {
    /**
     * A fully opaque ARGB colour.
     */
    public static final int DEFAULT_COLOR = 0xFF54BA3D;

    private LoadingAnimator() {
    }

    public static void start(ImageView view) {
        // With a start angle of 0, Canvas.drawArc begins the arc at three o'clock.
        start(view, DEFAULT_COLOR, 0);
    }

    /** startAngle: where the arc begins, in degrees. */
    public static void start(ImageView view, int color, int startAngle) {
        if (view == null) {
            // A null view is ignored.
            return;
        }
        view.setImageDrawable(new Arc(color, startAngle));
        // The animator targets the view's rotation property, so the view itself turns, not the
        // drawable. This method returns no handle to the animator.
        ObjectAnimator turn = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).setDuration(1000);
        // Each repeat restarts from 0; with the linear interpolator the speed stays at 360 degrees
        // per 1000 ms.
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        turn.start();
    }

    static final class Arc extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int startAngle;

        Arc(int color, int startAngle) {
            this.startAngle = startAngle;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        @Override
        public void draw(Canvas canvas) {
            RectF r = new RectF(getBounds());
            // Inset 4 pixels on every side, so the stroke, which is centred on the oval's edge,
            // stays inside the bounds.
            r.inset(4f, 4f);
            // useCenter false draws only the curve, leaving a 90-degree gap with no wedge lines.
            canvas.drawArc(r, startAngle, 270f, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the arc is painted; the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
