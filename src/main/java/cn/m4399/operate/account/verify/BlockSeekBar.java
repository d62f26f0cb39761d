/*
 * Draws a horizontal slider that the user drags to move a puzzle piece: a pill-shaped track
 * colored up to the thumb, a centered tip text, and a shadowed thumb chosen by state. Touches move
 * progress in bar pixels, and the SeekListener receives that value multiplied by scale. setMax
 * sets scale so bar pixels map to the caller's units, and setProgress converts back. animateTo
 * slides the thumb and shows the fail look until it ends, while resetTo jumps without animating.
 */
package cn.m4399.operate.account.verify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ResUtils;

/**
 * Seek-bar for block-puzzle verification.
 *
 * <p>
 * Seek-bar with seek-tip, designed for container from {@link BlockContainer}.
 */
public class BlockSeekBar extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_FAILED = 2;
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final int padding;
    public final int layoutHeight;
    public final int activeColor;
    public final int failColor;
    public final int trackColor;
    public final int textColor;
    public final int radius;
    /**
     * Half the thumb's edge is half the layout height minus padding: height 120 px with padding 9
     * px gives 51, a 102 px square thumb.
     */
    public final int thumbHalfSize;
    public final Bitmap normalThumb;
    public final Bitmap startThumb;
    public final Bitmap failThumb;
    public final Bitmap thumbShadow;
    public final ValueAnimator animator = ValueAnimator.ofInt();
    public final String tipText;
    /**
     * Becomes layout width less 2 × padding, matching the space left after the canvas translation
     * in onDraw.
     */
    public int trackWidth;
    /**
     * Left edge of the thumb in bar pixels from the padded start; the thumb's center sits at
     * progress + thumbHalfSize.
     */
    public int progress = 0;
    public float scale = 1f;
    public boolean touchable = true;
    public boolean dragging = false;
    public int state = STATE_IDLE;
    public SeekListener listener;

    public BlockSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        padding = (int) (3 * density);

        // Get size of background.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.layout_width
                        , android.R.attr.layout_height
                });
        // Both sizes come from the layout attributes, so the layout must give them as dimensions;
        // a missing one reads as -1.
        trackWidth = styledAttrs.getDimensionPixelSize(0, -1);
        layoutHeight = styledAttrs.getDimensionPixelSize(1, -1);
        styledAttrs.recycle();

        // Color.
        activeColor = Color.parseColor("#54ba3d");
        failColor = Color.parseColor("#ff6868");
        trackColor = Color.parseColor("#dddddd");
        textColor = Color.parseColor("#999999");

        // Radius of thumb.
        radius = (int) (9 * density);

        tipText = context.getString(ResUtils.string("m4399_ope_verify_seek_tip"));
        Drawable idleThumb = ContextCompat.getDrawable(context,
                ResUtils.drawable("m4399_ope_block_captcha_bar_stop"));
        Drawable dragThumb = ContextCompat.getDrawable(context,
                ResUtils.drawable("m4399_ope_block_captcha_bar_start"));
        Drawable failThumb = ContextCompat.getDrawable(context,
                ResUtils.drawable("m4399_ope_block_captcha_bar_fail"));

        // Init thumbs and thumbShadow.
        thumbHalfSize = layoutHeight / 2 - padding;
        int thumbSize = 2 * thumbHalfSize;
        // The idle drawable must exist; the drag and fail thumbs fall back to the idle bitmap when
        // their drawables are missing.
        normalThumb = createThumb(idleThumb, thumbSize, thumbSize);
        this.startThumb = dragThumb == null ? normalThumb
                : createThumb(dragThumb, thumbSize, thumbSize);
        this.failThumb = failThumb == null ? normalThumb
                : createThumb(failThumb, thumbSize, thumbSize);
        // The shadow is the idle thumb's alpha mask, drawn in black with a solid blur of padding
        // width, so every thumb gets the idle thumb's outline.
        this.thumbShadow = normalThumb.extractAlpha();

        trackWidth = trackWidth - 2 * padding;

        // Init with anti-alias paint.
        paint.setStrokeWidth(radius * 2);
        // Text is 1.5 × the cap radius. The stroke width of 2 × radius makes the lines as thick as
        // the end circles, so the track reads as one pill.
        paint.setTextSize((float) (radius * 1.5));
        paint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.SOLID));
        shadowPaint.setColor(Color.BLACK);

        // Software rendering keeps the blur mask filter on shadowPaint in effect, since hardware
        // rendering ignores it on many platform versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame forces the fail look, so a thumb sliding back is drawn with the fail
                // thumb and fail color until onAnimationEnd restores idle.
                state = STATE_FAILED;
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_IDLE;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_FAILED;
            }
        });
        animator.setDuration(300);
    }

    @Override
    public void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int y = getHeight() / 2;
        canvas.save();
        canvas.translate(padding, 0);

        // Draw the track of seekbar.

        // Left round, with active color.
        if (state == STATE_FAILED) {
            paint.setColor(failColor);
        } else {
            paint.setColor(activeColor);
        }
        // The track runs between the centers at thumbHalfSize and trackWidth - thumbHalfSize, and
        // the active part stops at the thumb's center.
        canvas.drawCircle(thumbHalfSize, y, radius, paint);

        // Active line, with active color.
        canvas.drawLine(thumbHalfSize, y, thumbHalfSize + progress, y, paint);

        // Rest line, with track color.
        paint.setColor(trackColor);
        canvas.drawLine(thumbHalfSize + progress, y, trackWidth - thumbHalfSize, y,
                paint);

        // Right round, with track color.
        canvas.drawCircle(trackWidth - thumbHalfSize, y, radius, paint);

        paint.setColor(textColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Moves the baseline so the text's top-to-bottom box is centered on the view's middle:
        // with top -30 and bottom 8 the baseline is height / 2 + 11.
        int baseLineY = (int) ((getHeight() >> 1) - top / 2 - bottom / 2);
        // Inside the translated canvas, half the track width with CENTER alignment centers the
        // text on the track.
        canvas.drawText(tipText, trackWidth >> 1, baseLineY, paint);

        Bitmap thumb = normalThumb;
        if (state == STATE_DRAGGING) {
            thumb = startThumb;
        } else if (state == STATE_FAILED) {
            thumb = failThumb;
        }
        canvas.drawBitmap(thumbShadow, progress, y - thumbHalfSize, shadowPaint);
        // Draw the thumb.
        canvas.drawBitmap(thumb, progress, y - thumbHalfSize, null);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int viewWidth = getWidth(); // View的长度
        int ym = getHeight() / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 点击屏幕
                // A drag starts only when the finger lands inside the thumb's square, which is
                // tested in view coordinates, hence the added padding.
                if (x > progress + padding
                        && x < progress + padding + thumbHalfSize * 2
                        && y > ym - thumbHalfSize
                        && y < ym + thumbHalfSize) {
                    dragging = true;
                    state = STATE_DRAGGING;
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger drives the thumb's center. Positions that would push the center off
                // the track are ignored, and progress keeps its last value. With padding 9 and
                // thumbHalfSize 51, x = 160 gives progress 100.
                if (dragging && x >= (thumbHalfSize + padding)
                        && x <= (viewWidth - thumbHalfSize - padding)) {
                    progress = x - thumbHalfSize - padding;
                    if (listener != null) {
                        // The listener gets caller units: progress 100 at scale 1.146 reports 114.
                        listener.onProgress((int) (progress * scale));
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Every up event ends any drag and returns to idle, but onDragEnd fires only if
                // the drag had started on the thumb.
                if (dragging && listener != null) {
                    listener.onDragEnd();
                }
                dragging = false;
                state = STATE_IDLE;
                performClick();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public static Bitmap createThumb(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setMax(int width) {
        // Sets caller units per bar pixel over trackWidth minus layoutHeight: a 600 px track, 120
        // px height and width 550 give about 1.146. Call it before setProgress, which divides by
        // this scale.
        scale = width / (float) (this.trackWidth - layoutHeight);
    }

    public void setProgress(int progress) {
        // Converts caller units to bar pixels: 100 at scale 1.146 becomes 87.
        this.progress = (int) (progress / scale);
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    public void animateTo(int offset) {
        animator.cancel();
        // Here offset is used as bar pixels and is not divided by scale, unlike resetTo, which
        // goes through setProgress.
        animator.setIntValues(progress, offset);
        animator.start();
    }

    public void resetTo(int offset) {
        // Cancelling first keeps the animator's update listener from overwriting progress and
        // state after this jump; cancel also ends the animation, which sets the state back to
        // idle.
        animator.cancel();
        setProgress(offset);
    }

    public interface SeekListener {
        void onDragStart();

        void onDragEnd();

        void onProgress(int value);
    }
}
