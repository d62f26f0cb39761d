/*
 * Draws a fixed-width popup bubble: a rounded body with a triangular arrow on one edge, an
 * optional hint line, wrapped body text that may end in a tappable look label, an icon in the
 * body's top-right corner, and a next/count label. The static helpers measureLines and
 * computeOffset must fill the model before measuring, because measureHeight reads
 * model.lineHeight, textHeight and hintOffset. onDraw shares one Paint and the running textY
 * across drawHint, drawBody and drawCount, in that order. The drawing steps rebuild ballRect,
 * lookRect and countRect, which onTouchEvent then hit-tests. Builder fills a Style with
 * density-scaled sizes, and Placement picks the arrow's edge and position.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FloatingBallView extends View {
    // edges the arrow can point to
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 3;
    private static final int EDGE_BOTTOM = 4;

    /**
     * These hit areas are in view coordinates and are rebuilt on every draw. Before the first draw
     * they are empty, and because contains uses strict comparisons, no tap can match them.
     */
    public final Rect ballRect = new Rect();
    public final Rect lookRect = new Rect();
    public final Rect countRect = new Rect();
    public final RectF bounds = new RectF();
    public final Paint paint;
    public final Placement layout;
    public final Style style;
    public final Path arrowPath = new Path();
    /**
     * These are static, so each new instance reassigns them in its constructor; the static
     * splitWithLook reads lookLabel without needing an instance.
     */
    public static String lookLabel, nextLabel;
    /**
     * Running baseline during a draw: onDraw resets it to the top padding, drawHint and drawBody
     * advance it, and drawCount places the count label from where it ends.
     */
    public int textY;
    public FabConfig.BallModel model;
    public FabConfig.ClickListener listener;

    public FloatingBallView(Context context, Style style) {
        super(context);
        this.style = style;
        this.layout = new Placement();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        nextLabel = ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_next"));
        lookLabel = ResUtils.getString(ResUtils.getStringId("m4399_ope_fab_click_look"));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Greedy wrap: for each line start, the end index steps down from the text end until that
     * range measures within width. The range becomes a line, and the end is reset past the text
     * end. Example: if every character measures 10, width is 50 and the text has 12 characters,
     * the lines cover [0,5), [5,10) and [10,12). Empty text gives an empty array.
     */
    public static String[] splitText(FabConfig.BallModel model, Paint painter, int width) {
        List<String> lines = new ArrayList<>();
        int length = model.text.length();
        for (int start = 0; start < length; length--) {
            if (painter.measureText(model.text, start, length) <= width) {
                lines.add(model.text.substring(start, length));
                start = length;
                // This is one past the end because the for-update decrements before the next
                // check, bringing it back to the full length.
                length = model.text.length() + 1;
            }
        }

        String[] split = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            split[i] = lines.get(i);
        }
        lines.clear();
        return split;
    }

    /**
     * Appends lookLabel to the last line when the joined text is strictly narrower than width;
     * otherwise the label gets a line of its own. Either way the label ends the final line, which
     * drawBody splits back off to draw it in the accent paint.
     */
    public static String[] splitWithLook(FabConfig.BallModel model, Paint painter, int width) {
        String[] lines = splitText(model, painter, width);
        if (lines.length == 0) {
            return lines;
        }

        String last = lines[lines.length - 1];
        if (painter.measureText(last + lookLabel) < width) {
            lines[lines.length - 1] = last + lookLabel;
        } else {
            String[] ls = new String[lines.length + 1];
            System.arraycopy(lines, 0, ls, 0, lines.length);
            ls[lines.length] = lookLabel;
            lines = ls;
        }
        return lines;
    }

    /**
     * Worked example: three lines with textSize 12 and lineGap 8 give lineHeight 20 and textHeight
     * 20*3-8 = 52, because no gap follows the last line.
     */
    public static void measureLines(FabConfig.BallModel model, Paint paint, Style.Dimens dimens) {
        model.lines = model.showLook ? splitWithLook(model, paint, dimens.textWidth)
                : splitText(model, paint, dimens.textWidth);
        int lines = model.lines.length;
        model.lineHeight = dimens.textSize + dimens.lineGap;
        model.textHeight = model.lineHeight * lines - dimens.lineGap;
    }

    public static void computeOffset(FabConfig.BallModel model, Style.Dimens dimens) {
        // hintOffset reserves one hint line plus paddingY when a hint exists, and is 0 otherwise;
        // getContentSize adds it to the text height.
        model.hintOffset = EmptyChecker.isNotEmpty(model.hint) ? (dimens.paddingY + dimens.hintSize) : 0;
    }

    private void drawBody(Canvas canvas) {
        String lastLine;
        if (!EmptyChecker.isNotEmpty(model.hint)) {
            // Without a hint the body starts lower: textY, which onDraw set to top + paddingX, is
            // scaled by 1.5, so for example 16 becomes 24.
            textY *= 1.5;
        }
        // common lines.
        setBodyPaint();
        for (int i = 0; i < model.lines.length - 1; i++) {
            String line = model.lines[i];
            textY += (style.dimens.textSize);
            canvas.drawText(line, layout.left + style.dimens.paddingX, textY,
                    paint);
            textY += (style.dimens.lineGap);
        }

        // The loop above already draws nothing for zero lines, so an empty model returns here, and
        // lookRect keeps whatever it held before.
        if (model.lines.length == 0) {
            return;
        }

        lastLine = model.lines[model.lines.length - 1];
        // last line.
        textY += (style.dimens.textSize);

        if (model.showLook) {
            // The last four characters are removed from the final line before measuring it. The
            // remaining text's width then gives the x position where lookLabel is drawn separately
            // in the accent paint.
            lastLine = lastLine.substring(0, lastLine.length() - 4);
            float len = paint.measureText(lastLine);

            setLookPaint();
            canvas.drawText(lookLabel, layout.left + style.dimens.paddingX
                    + len, textY, paint);
            int lookLeft = (int) (layout.left + style.dimens.paddingX + len);
            // The look hit area runs from the text top (textY - textSize) down to touchSlop below
            // the baseline, and is widened by touchSlop on the left and right.
            lookRect.set(
                    lookLeft - style.dimens.touchSlop,
                    textY - style.dimens.textSize,
                    (int) (lookLeft + paint.measureText(lookLabel))
                            + style.dimens.touchSlop,
                    textY + style.dimens.touchSlop);
        }

        // The body paint must be set again because setLookPaint changed the color, alpha and size.
        setBodyPaint();
        canvas.drawText(lastLine, layout.left + style.dimens.paddingX, textY,
                paint);
        textY += (style.dimens.lineGap);
    }

    /**
     * Returns false here, so drawCount always draws and getContentSize always reserves one extra
     * lineHeight for the count row.
     */
    public boolean isCollapsed() {
        return false;
    }

    private void drawCount(Canvas canvas) {
        if (isCollapsed()) {
            return;
        }

        // nextLabel serves as a format pattern that is filled with getCount().
        String count = String.format(nextLabel, getCount());

        setCountPaint();
        // The label is right-aligned inside the body: x is the view width minus the right inset,
        // countMargin and the width of the unformatted pattern.
        int startX = (int) (getWidth() - layout.right
                - style.dimens.countMargin - paint.measureText(nextLabel));
        int startY = textY + style.dimens.textSize;
        // When the view sits exactly at the minimum height, the count is pinned paddingX above the
        // bottom instead of following the text.
        if (getHeight() == style.dimens.height) {
            startY = getHeight() - style.dimens.paddingX;
        }

        canvas.drawText(count, startX, startY, paint);

        // The hit area starts at textY, the bottom of the body text, rather than at the top of the
        // count glyphs.
        countRect.set(startX - style.dimens.touchSlop,
                textY,
                (int) (startX + paint.measureText(count))
                        + style.dimens.touchSlop,
                startY + style.dimens.touchSlop);
    }

    private void drawHint(Canvas canvas) {
        // Without a hint, textY is not advanced, and drawBody applies its 1.5 shift instead.
        if (!EmptyChecker.isNotEmpty(model.hint)) {
            return;
        }

        setHintPaint();
        textY += (style.dimens.hintSize);
        canvas.drawText(model.hint, layout.left + style.dimens.paddingX, textY,
                paint);
        textY += (style.dimens.paddingY);
    }

    public void resetPaint() {
        // opaque white for the background.
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(255);
    }

    public void setBodyPaint() {
        paint.setColor(style.colors.bodyColor);
        // Alpha is applied after setColor, because setColor also replaces the alpha; 128 draws the
        // body text at about half opacity.
        paint.setAlpha(128);
        paint.setTextSize(style.dimens.textSize);
    }

    public void setHintPaint() {
        paint.setTextSize(style.dimens.hintSize);
        paint.setColor(style.colors.accentColor);
        paint.setAlpha(255);
    }

    private void setLookPaint() {
        paint.setTextSize(style.dimens.textSize);
        paint.setColor(style.colors.accentColor);
        paint.setAlpha(255);
    }

    public void setCountPaint() {
        paint.setColor(style.colors.countColor);
        // Alpha 66 makes the count label fainter than both the body and the accent text.
        paint.setAlpha(66);
        paint.setTextSize(style.dimens.textSize);
    }

    public int getCount() {
        return 0;
    }

    public boolean hasCount() {
        return false;
    }

    private float getContentSize() {
        // The collapsed case leaves out the lineHeight that is otherwise reserved for the count
        // row.
        return isCollapsed() ? model.textHeight + model.hintOffset :
                model.textHeight + model.hintOffset + model.lineHeight;
    }

    /**
     * Height is the content plus paddingX above and below. If that falls below dimens.height, a
     * bubble without a hint grows by only one more paddingX, while a hinted one is raised to
     * dimens.height. Top or bottom arrows then add arrowSize, because the arrow takes vertical
     * room. Example: content 72 with padding 16 gives 104.
     */
    public int measureHeight() {
        if (model == null) {
            return 0;
        }
        int height = (int) (getContentSize() + style.dimens.paddingX * 2);
        if (height < style.dimens.height) {
            height = !EmptyChecker.isNotEmpty(model.hint) ? (height + style.dimens
                    .paddingX) : style.dimens.height;
        }

        return layout.edge == EDGE_TOP || layout.edge == EDGE_BOTTOM ?
                height + style.dimens.arrowSize : height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (model == null) {
            return;
        }

        drawBackground(canvas);

        // draw contents.
        textY = layout.top + style.dimens.paddingX;
        drawHint(canvas);
        drawBody(canvas);

        drawBall(canvas);
        drawCount(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width's measure mode is reused for both dimensions, and with no model the view asks
        // for zero size.
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        if (model == null) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, mode),
                    MeasureSpec.makeMeasureSpec(0, mode));

        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(style.dimens.width,
                    mode), MeasureSpec.makeMeasureSpec(measureHeight(), mode));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model == null) {
            return false;
        }

        // Only ACTION_DOWN is hit-tested, in the order ball, look, count, so an overlap goes to
        // the first match. Every event is consumed once a model exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (contains(ballRect, x, y)) {
                onBallClick(true);

            } else if (model.showLook && contains(lookRect, x, y)) {
                notifyClick();
            } else if (hasCount() && contains(countRect, x, y)) {
                onCountClick(true);

            }
        }

        return true;
    }

    private boolean contains(Rect box, float x, float y) {
        // The edges are excluded, so a tap exactly on a border does not count.
        return x > box.left && x < box.right && y > box.top && y < box.bottom;
    }

    private void notifyClick() {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Empty hooks: in this class a ball or count tap does nothing.
     */
    public void onBallClick(boolean ball) {
    }

    public void onCountClick(boolean ball) {
    }

    public void setListener(FabConfig.ClickListener listener) {
        this.listener = listener;
    }

    private void drawBackground(Canvas canvas) {
        resetPaint();

        // rounded background.
        bounds.set(layout.left, layout.top, getWidth() - layout.right, getHeight() - layout.bottom);
        canvas.drawRoundRect(bounds, style.dimens.arrowSize,
                style.dimens.arrowSize, paint);

        // draw the arrow.
        float posX = layout.ratioX * getWidth();
        float posY = layout.ratioY * getHeight();
        float left, right, top, bottom;

        if (layout.edge == EDGE_LEFT) {
            posX = 0;
            left = posX + style.dimens.arrowSize;
            right = left;
            // Halving with >>1 spreads the base around the tip; for example, an arrowWidth of 11
            // gives 5 on each side.
            top = posY - (style.dimens.arrowWidth >> 1);
            bottom = posY + (style.dimens.arrowWidth >> 1);

        } else if (layout.edge == EDGE_RIGHT) {
            posX = getWidth();
            left = posX - style.dimens.arrowSize;
            right = left;
            top = posY - (style.dimens.arrowWidth >> 1);
            bottom = posY + (style.dimens.arrowWidth >> 1);
        } else if (layout.edge == EDGE_TOP) {
            posY = 0;
            left = posX - (style.dimens.arrowWidth >> 1);
            right = posX + (style.dimens.arrowWidth >> 1);
            top = posY + style.dimens.arrowSize;
            bottom = top;
        } else {
            posY = getHeight();

            left = posX - (style.dimens.arrowWidth >> 1);
            right = posX + (style.dimens.arrowWidth >> 1);
            top = posY - style.dimens.arrowSize;
            bottom = top;
        }

        arrowPath.reset();
        arrowPath.moveTo(posX, posY);
        arrowPath.lineTo(left, top);
        arrowPath.lineTo(right, bottom);
        arrowPath.close();

        canvas.drawPath(arrowPath, paint);
    }

    private void drawBall(Canvas canvas) {
        // The icon is a square of side margin in the body's top-right corner. Example: width 400,
        // margin 16 and right inset 0 give x from 368 to 384 and y from 16 to 32 (plus the top
        // inset). The tap area is larger by touchSlop on every side.
        int left = getWidth() - style.dimens.margin * 2 - layout.right;
        int top = style.dimens.margin + layout.top;
        int right = getWidth() - style.dimens.margin - layout.right;
        int bottom = style.dimens.margin * 2 + layout.top;

        style.icon.drawable.setBounds(left, top, right, bottom);
        ballRect.set(left - style.dimens.touchSlop,
                top - style.dimens.touchSlop,
                right + style.dimens.touchSlop,
                bottom + style.dimens.touchSlop);
        style.icon.drawable.draw(canvas);
    }

    public static class Placement {
        public int left, right, top, bottom;
        public float ratioX, ratioY;
        public int edge;

        /**
         * Clears all insets, then gives margin only to the arrow's side. Values other than left,
         * top and bottom are treated as right.
         */
        public void setEdge(int edge, int margin) {
            this.edge = edge;
            left = right = top = bottom = 0;
            if (edge == EDGE_LEFT) {
                left = margin;
            } else if (edge == EDGE_TOP) {
                top = margin;
            } else if (edge == EDGE_BOTTOM) {
                bottom = margin;
            } else {
                right = margin;
            }
        }

        public void setOffset(float ratioX, float ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public static class Style {
        public final Colors colors;
        public final Dimens dimens;
        public final IconStyle icon;

        public Style() {
            colors = new Colors();
            dimens = new Dimens();
            icon = new IconStyle();
        }

        public static class IconStyle {
            public Drawable drawable;
        }

        public static class Dimens {
            public int lineGap, margin, countMargin, hintSize, textSize, arrowSize,
                    arrowWidth, height, paddingX, paddingY, width, textWidth,
                    touchSlop;
        }

        public static class Colors {
            public int bodyColor, accentColor, countColor;
        }
    }

    public static class Builder {
        public final Context context;
        public final Style style;

        public Builder(Context context) {
            this.context = context;
            style = new Style();
            initStyle();
        }

        private void initStyle() {
            // Box sizes scale by dp, while text sizes and paddingY scale by sp, so they follow the
            // user's font scale.
            float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, context.getResources().getDisplayMetrics());
            float sp = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context
                            .getResources().getDisplayMetrics());

            style.dimens.paddingX = (int) (16 * pixel);
            style.dimens.paddingY = (int) (10 * sp);
            style.dimens.lineGap = (int) (8 * pixel);
            style.dimens.margin = (int) (8 * pixel);
            style.dimens.countMargin = (int) (22 * pixel);
            style.dimens.hintSize = (int) (14 * sp);
            style.dimens.textSize = (int) (12 * sp);
            style.dimens.arrowSize = (int) (8 * pixel);
            // This is about 1.41 times arrowSize; for example, 8 gives 11.
            style.dimens.arrowWidth = (int) (style.dimens.arrowSize * 1.4142135f);
            style.dimens.height = (int) (85 * pixel);

            style.dimens.width = (int) (200 * pixel);
            // textWidth is the wrap width used by splitText: the bubble width minus both paddings
            // and one margin, so 200 - 32 - 8 = 160 at density 1.
            style.dimens.textWidth = style.dimens.width
                    - style.dimens.paddingX * 2 - style.dimens.margin;
            style.dimens.touchSlop = (int) (10 * pixel);

            style.colors.accentColor = Color.parseColor("#ff9515");
            style.colors.bodyColor = 0xFF000000;
            style.colors.countColor = 0xFF000000;
            style.icon.drawable = ResUtils.getDrawable(ResUtils.getDrawableId(
                    "m4399_ope_ball_pop_delete"));
        }

        public Style getStyle() {
            return style;
        }
    }
}
