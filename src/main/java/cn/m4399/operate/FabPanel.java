/*
 * Owns one BallView, added to the activity's WindowManager with layout params that the panel
 * changes directly. Every position change writes layoutParams and then calls updateWindow, which
 * reaches the window only while attached. TouchDockHandler turns touches into moves and dock
 * sides, and BallView's DockView methods map those onto this panel's params and screen size.
 * present attaches the view once and schedules the hide, and hide detaches it. Listener callbacks
 * carry taps, lock changes, size changes and the first showing.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The user-center button: a round view in its own window over the activity. It is dragged and
 * docked to the screen edges by TouchDockHandler, shows the latest ping and a red dot for
 * unread items, and reports taps, touch locks and screen size changes to its listener.
 */
public class FabPanel {

    public interface FabPanelListener {
        void onLockChanged(boolean lock);

        void onPanelShown(boolean hidden);

        void onScreenChanged(int width, int height);

        void onDismissed();
    }

    public final Activity activity;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final BallView ball;
    public final TouchDockHandler dockHandler;
    /**
     * Side of the square window in pixels; every clamp uses the screen size minus this value.
     */
    public final int size;
    // The edge the button starts on: the ordinal of OperateCenterConfig.PopWinPosition.
    public final int position;
    public final int style;
    public FabPanelListener listener;
    /**
     * True from present until hide; it gates updateWindow and removeViewImmediate, so neither runs
     * on a detached view.
     */
    public boolean attached;
    /**
     * Lets present report onPanelShown(true) only on the first call in this panel's life.
     */
    public boolean firstShown = true;
    public int screenWidth;
    public int screenHeight;
    /**
     * Unread count; any value above 0 draws the red dot.
     */
    public int count;
    /**
     * Drawn as "<delay>ms" when above 0; the default of -1 shows the plain label.
     */
    public int delay = -1;

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        public final Activity activity;
        public int width;
        public int height;
        public int position;
        public int style;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setPosition(int position, int style) {
            this.position = position;
            this.style = style;
            return this;
        }

        public FabPanel build() {
            return new FabPanel(this);
        }
    }

    public FabPanel(Builder builder) {
        this.activity = builder.activity;
        // The window is square, sized by the larger of the two values: 120x96 gives 120. With both
        // at 0 it falls back to 48 dp.
        int side = Math.max(builder.width, builder.height);
        this.size = side > 0 ? side : ResUtils.dp(48);
        this.position = builder.position;
        this.style = builder.style;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = WindowHelper.createLayoutParams(activity);
        layoutParams.width = size;
        layoutParams.height = size;
        Pair<Integer, Integer> screen = WindowHelper.getScreenSize(activity);
        screenWidth = screen.first;
        screenHeight = screen.second;
        this.ball = new BallView(activity, this);
        this.dockHandler = new TouchDockHandler(ball);
        // Runs before the view is attached, so updateWindow does nothing here and addView later
        // applies these params.
        reset();
    }

    public void setListener(FabPanelListener listener) {
        this.listener = listener;
    }

    /** Back to the starting edge, fully shown. */
    public void reset() {
        ball.setFaded(false);
        // Example on a 1080x1920 screen with size 144: position 1 puts the button at (936, 640) on
        // the right edge. Position 2 puts it at (468, 0), top centre, and 3 at (468, 1776), bottom
        // centre. Anything else puts it at (0, 640) on the left.
        if (position == 1) {
            layoutParams.x = screenWidth - size;
            layoutParams.y = screenHeight / 3;
        } else if (position == 2) {
            layoutParams.x = (screenWidth - size) / 2;
            layoutParams.y = 0;
        } else if (position == 3) {
            layoutParams.x = (screenWidth - size) / 2;
            layoutParams.y = screenHeight - size;
        } else {
            layoutParams.x = 0;
            layoutParams.y = screenHeight / 3;
        }
        updateWindow();
    }

    public void present() {
        ball.setVisibility(View.VISIBLE);
        // attached is set before addView, so a second present never adds the view again; every
        // present still restarts the hide timer.
        if (!attached) {
            attached = true;
            try {
                windowManager.addView(ball, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dockHandler.scheduleHide();
        if (firstShown) {
            firstShown = false;
            if (listener != null) {
                listener.onPanelShown(true);
            }
        }
    }

    public void hide(boolean anim) {
        // The pending hide is cancelled even when the view is not attached.
        dockHandler.cancelHide();
        if (attached) {
            attached = false;
            try {
                windowManager.removeViewImmediate(ball);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShown() {
        return attached;
    }

    public void setVisibility(int visibility) {
        ball.setVisibility(visibility);
    }

    /** Docks the button to its nearest side edge and fades it. */
    public void collapse() {
        // commitDock snaps using the side the handler last found, and only then does the alpha
        // drop to 0.5.
        ball.commitDock();
        ball.setFaded(true);
    }

    /** Draws the button out in full again. */
    public void expand() {
        // Unfades before snapping, then restarts the hide timer.
        ball.setFaded(false);
        ball.commitDock();
        dockHandler.scheduleHide();
    }

    public int getX() {
        return layoutParams.x;
    }

    public int getY() {
        return layoutParams.y;
    }

    public int getSize() {
        return size;
    }

    public void onSizeChanged(int width, int height) {
        // The same size means nothing to do, so repeated layout passes do not notify the listener
        // again.
        if (width == screenWidth && height == screenHeight) {
            return;
        }
        screenWidth = width;
        screenHeight = height;
        // Clamps the old position into the new bounds. After a turn to 1920x1080 with size 144, y
        // of 1200 becomes min(1200, 936) = 936, and x of 936 stays.
        layoutParams.x = Math.max(0, Math.min(layoutParams.x, width - size));
        layoutParams.y = Math.max(0, Math.min(layoutParams.y, height - size));
        updateWindow();
        if (listener != null) {
            listener.onScreenChanged(width, height);
        }
    }

    public void setCount(int count) {
        this.count = count;
        ball.invalidate();
    }

    public void setDelay(int delay) {
        this.delay = delay;
        ball.invalidate();
    }

    public void setLocked(boolean lock) {
        // The handler's pinned flag is the only lock state; onDraw reads it to draw the white
        // ring.
        dockHandler.pinned = lock;
        ball.invalidate();
    }

    public void updateWindow() {
        if (attached) {
            try {
                windowManager.updateViewLayout(ball, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTapped() {
        if (listener != null) {
            // A tap reports onPanelShown with false, while the first present reports it with true.
            listener.onPanelShown(false);
        }
    }

    /**
     * The round button itself.
     */
    public static class BallView extends View implements DockView {
        /**
         * Every DockView call reads or writes this panel's layoutParams and screen size, so the
         * handler's moves and docks land in the panel's window.
         */
        public final FabPanel panel;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public boolean faded;
        public boolean animating;
        public int downX, downY;

        public BallView(Context context, FabPanel panel) {
            super(context);
            this.panel = panel;
        }

        @Override
        public int getViewX() {
            return panel.layoutParams.x;
        }

        @Override
        public int getViewY() {
            return panel.layoutParams.y;
        }

        @Override
        public int getViewSize() {
            return panel.size;
        }

        @Override
        public int getParentWidth() {
            return panel.screenWidth;
        }

        @Override
        public int getParentHeight() {
            return panel.screenHeight;
        }

        @Override
        public void moveBy(int dx, int dy) {
            // A relative move with no clamp; bounds are enforced later by commitDock or
            // onSizeChanged.
            panel.layoutParams.x += dx;
            panel.layoutParams.y += dy;
            panel.updateWindow();
        }

        @Override
        public void dockTo(int x, int y) {
            panel.dockHandler.updateDock(x, y);
        }

        /** Snaps inside the screen against the edge the handler last found. */
        @Override
        public void commitDock() {
            WindowManager.LayoutParams lp = panel.layoutParams;
            int side = panel.dockHandler.dockSide;
            int maxX = panel.screenWidth - panel.size;
            int maxY = panel.screenHeight - panel.size;
            // Side 2 pins x to the right edge, 3 pins y to the top, 4 pins y to the bottom, and
            // anything else pins x to the left; the other axis is only clamped. For example, side
            // 4 on 1080x1920 with size 144 gives y of 1776 and keeps x within 0..936.
            if (side == 2) {
                lp.x = maxX;
            } else if (side == 3) {
                lp.y = 0;
            } else if (side == 4) {
                lp.y = maxY;
            } else {
                lp.x = 0;
            }
            lp.x = Math.max(0, Math.min(lp.x, maxX));
            lp.y = Math.max(0, Math.min(lp.y, maxY));
            panel.updateWindow();
        }

        @Override
        public void onReleased() {
            setFaded(false);
        }

        @Override
        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        @Override
        public void setFaded(boolean faded) {
            this.faded = faded;
            setAlpha(faded ? 0.5f : 1f);
        }

        @Override
        public void setPinnedVisual(boolean pinned) {
            // The pinned look comes from onDraw's ring, so this only unfades and redraws.
            setFaded(false);
            invalidate();
        }

        @Override
        public void showHandle(boolean pinned) {
            // The lock is saved through RedDotStore before the listener hears about it.
            new RedDotStore().setTouchLocked(pinned);
            invalidate();
            if (panel.listener != null) {
                panel.listener.onLockChanged(pinned);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Raw screen coordinates are used because the window itself moves during a drag, which
            // would shift view-local coordinates.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
            }
            boolean handled = panel.dockHandler.onTouch(event);
            // The tap test runs after the handler has seen the event. An up event within touchSlop
            // of the down point on both axes counts as a tap: down (100, 200) and up (104, 203)
            // give a distance of 4.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.max(Math.abs((int) event.getRawX() - downX),
                    Math.abs((int) event.getRawY() - downY)) <= TouchDockHandler.touchSlop) {
                panel.onTapped();
            }
            return handled;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the shorter side, so the circle fits inside the view.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#ff9515"));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            // A pinned button gets a white ring at 85% of the radius with a stroke of radius/8;
            // the style returns to FILL for the text.
            if (panel.dockHandler.pinned) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 8);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.85f, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius / 2);
            // Text size is radius/2, and the baseline sits radius/6 below the centre so the glyphs
            // look centred.
            String label = panel.delay > 0 ? panel.delay + "ms" : "4399";
            canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + radius / 6, paint);
            if (panel.count > 0) {
                paint.setColor(Color.RED);
                // The dot has radius radius/4, and its centre sits radius/4 from the top and right
                // edges.
                canvas.drawCircle(getWidth() - radius / 4, radius / 4, radius / 4, paint);
            }
        }
    }
}
