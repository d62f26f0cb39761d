/*
 * A horizontal ProgressBar with a 0 to 100 range. changeProgress hides the bar at 100 or above and
 * shows it otherwise. It then moves to the new value either directly or through a 200 ms
 * animation.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The web views' page-load bar: a horizontal progress bar that moves to the new progress
 * (animated when asked) and hides itself once the page is complete.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute gives a bar instead of the default spinner, even
        // when the view is built in code.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void changeProgress(int progress, boolean animate) {
        // Visibility is set before moving, so at 100 the bar is gone at once and any animation to
        // 100 runs unseen.
        setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        if (animate) {
            // Animates from the current progress through the progress property's setter; a move
            // backwards animates as well.
            ObjectAnimator.ofInt(this, "progress", getProgress(), progress).setDuration(200).start();
        } else {
            setProgress(progress);
        }
    }
}
