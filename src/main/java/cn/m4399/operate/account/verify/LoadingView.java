/*
 * A spinning refresh icon driven by a very long linear ValueAnimator whose value maps to a
 * rotation angle, applied around the view's center in onDraw.
 */
package cn.m4399.operate.account.verify;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 加载进度控件。支持旋转动画。
 */
public class LoadingView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    private static final float ANGLE_STEP = 5.0f;
    private final ValueAnimator animator;
    private int rotation = 0;
    private boolean stopRequested = false;

    public LoadingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoadingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // The value climbs by about one every 10 ms (MAX_VALUE / 10 over MAX_VALUE ms), and each
        // step is 5 degrees, roughly 500 degrees per second.
        animator = ValueAnimator.ofInt(Integer.MAX_VALUE / 10);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(Integer.MAX_VALUE);
    }

    public void startSpinning() {
        setEnabled(false);
        stopRequested = false;
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Only records the request; the animation keeps turning until the angle comes near upright.
     */
    public void stopSpinning() {
        setEnabled(true);
        stopRequested = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        rotation = (int) (((int) animation.getAnimatedValue() * ANGLE_STEP) % 360);
        // The spin ends only within 10 degrees of upright, and the angle snaps to 0. Example:
        // value 73 gives 365 % 360 = 5, which stops the spin.
        if (stopRequested && (rotation < 10 || rotation > 350)) {
            rotation = 0;
            animation.cancel();
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getWidth() >> 1, getHeight() >> 1);
        super.onDraw(canvas);
        canvas.restore();
    }
}
