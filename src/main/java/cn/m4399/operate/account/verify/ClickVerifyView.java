/*
 * Shows the captcha image and records up to four taps as numbered marks drawn over it. Each
 * ACTION_DOWN adds a mark with the next label. The fourth mark makes the view convert all marks to
 * a 544 by 306 image space and pass them to the listener once. Later taps are swallowed until
 * clearMarks empties the list and resets the labels, which the layout does when a new image is
 * shown.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码图片展示的控件，修改自 ImageView，增加的部分主要用于接收用户的点击事件并生成一系列的标记，用户表明用户所点。
 * <p>
 * 标记生成之后存储到数组中进行保存以便每次绘制 ImageView 时自动绘制这些标记。
 */
public class ClickVerifyView extends ImageView {
    private final Paint paint;
    private final float unit;
    private final float textUnit;

    /**
     * View-pixel coordinates in tap order; onDraw repaints all of them on every draw.
     */
    private final List<ClickMark> marks = new ArrayList<>();
    private int nextLabel = 1;

    private ClickPointsCallback listener;

    public ClickVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickVerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        textUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                getResources().getDisplayMetrics());
        paint.setTextSize(14 * textUnit);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(ClickPointsCallback listener) {
        this.listener = listener;
    }

    public void addMark(int x, int y, int label) {
        marks.add(new ClickMark(x, y, label));
        invalidate();
    }

    public void clearMarks() {
        marks.clear();
        nextLabel = 1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true still consumes the touch, so a fifth tap neither adds a mark nor
            // reaches other handlers.
            if (marks.size() >= 4) return true;

            System.out.println(event.getX() + "," + (int) event.getY());
            // 保存位置后续提交数据使用
            addMark((int) event.getX(), (int) event.getY(), nextLabel++);
            if (marks.size() == 4 && listener != null) {
                List<Pair<Integer, Integer>> points = new ArrayList<>();
                // Integer math truncates: on a 1088 by 612 view, a tap at (500, 300) becomes (250,
                // 150).
                for (ClickMark mark : marks) {
                    // 坐标换算到 544x306 的图片尺寸
                    int x = mark.x * 544 / getWidth();
                    int y = mark.y * 306 / getHeight();
                    points.add(new Pair<>(x, y));
                }
                listener.onPointsSelected(points);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Calling performClick on ACTION_UP reports the consumed touch as a click, which
            // accessibility services rely on.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void drawMark(Canvas canvas, int x, int y, int label) {
        paint.setColor(Color.WHITE);
        // A 10 dp white disc under an 8.5 dp green one leaves a 1.5 dp white ring around each
        // mark.
        canvas.drawCircle(x, y, 10 * unit, paint);
        paint.setColor(Color.parseColor("#54ba3d"));
        canvas.drawCircle(x, y, 8.5f * unit, paint);

        paint.setColor(Color.WHITE);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so this is half the glyph height. With an ascent of -30 and a
        // descent of 8 it is -11, and drawing the baseline at y + 11 centers the digit on the
        // circle.
        float fontTotalHeight = (fontMetrics.ascent + fontMetrics.descent) / 2;
        float baseline = y - fontTotalHeight;

        canvas.drawText(String.valueOf(label), x, baseline, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ClickMark mark : marks) {
            drawMark(canvas, mark.x, mark.y, mark.label);
        }
    }

    public static class ClickMark {
        public int x;
        public int y;
        public int label;

        public ClickMark(int x, int y, int label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }
    }

    public interface ClickPointsCallback {
        void onPointsSelected(List<Pair<Integer, Integer>> points);
    }
}
