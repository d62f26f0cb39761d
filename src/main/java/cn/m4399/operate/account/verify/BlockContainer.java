package cn.m4399.operate.account.verify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Container for block-puzzle verification.
 *
 * <p>
 * Container of background image and puzzle piece.
 */
public class BlockContainer extends ImageView {

    /**
     * Background image and puzzle piece.
     */
    public CaptchaResponse blocks;

    /**
     * Background width and puzzle piece width.
     */
    public final int mW;

    /**
     * The height of the image.
     */
    public final int mH;

    /**
     * The current offset of the puzzle piece.
     */
    public int mOffset;

    /**
     * Each frame copies the animated value into mOffset and redraws.
     */
    public final ValueAnimator animator = ValueAnimator.ofInt();
    public int mMinOffset;

    public BlockContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Get size of background.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.layout_width
                        , android.R.attr.layout_height
                });
        // Sizes in pixels from layout_width and layout_height; -1 when the attribute is absent.
        mW = styledAttrs.getDimensionPixelSize(0, -1);
        mH = styledAttrs.getDimensionPixelSize(1, -1);
        styledAttrs.recycle();

        // Init animation.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(300);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the animation so its listener no longer redraws a detached view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public int getW() {
        return mW;
    }

    public int getH() {
        return mH;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setMinOffset(int offset) {
        mMinOffset = offset;
    }

    /**
     * Move the puzzle piece with a floating target.
     *
     * @param offset Relative to the both left sides. the offset of the puzzle piece
     */
    public void moveTo(int offset) {
        // The offset is shifted left by mMinOffset and capped at mW - mW/12. With mW 300 and min
        // 25: 10 gives 0, 100 gives 75, and 290 gives 250.
        int min = mMinOffset;
        if (offset < min) {
            mOffset = min - min;
        } else {
            int max = mW - mW / 12;
            mOffset = offset > max ? max - min : offset - min;
        }

        invalidate();
    }

    /**
     * Move the puzzle piece back to the start, animated.
     */
    public void animateToStart(final EndListener listener) {
        // Old listeners are removed before cancel, because cancel fires onAnimationEnd and would
        // otherwise run a previous caller's callback.
        animator.removeAllListeners();

        animator.cancel();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        // Animates from wherever the piece is now down to offset 0.
        animator.setIntValues(mOffset, 0);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // blocks must be set before the first draw. The piece is drawn over the background at the
        // current horizontal offset.
        super.onDraw(canvas);

        // Draw the puzzle piece.
        canvas.drawBitmap(blocks.pieceBitmap, mOffset, 0, null);
    }

    /**
     * Replace current blocks with a new one.
     *
     * @param newBlocks The new blocks.
     */
    public void setBlocks(CaptchaResponse newBlocks) {
        // The previous bitmaps are recycled, so they must not be in use anywhere once this is
        // called.
        if (blocks != null) {
            blocks.pieceBitmap.recycle();
            blocks.backgroundBitmap.recycle();
        }
        this.setImageBitmap(newBlocks.backgroundBitmap);
        this.blocks = newBlocks;
        // A new piece always starts at the left edge.
        this.mOffset = 0;
        invalidate();
    }

    public interface EndListener {
        void onAnimationEnd();
    }
}
