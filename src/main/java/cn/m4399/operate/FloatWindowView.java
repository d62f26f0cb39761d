/*
 * Shows a queue of tip bubbles in a window above other views, one at a time, each placed next to
 * an anchor square given to placeAt. When the auto-hide timer is idle, show makes a model current
 * at once; otherwise it queues the model. When the five-second timer finishes or the count is
 * clicked, onCountClick pops the next pending item and places it at the last anchor, or dismisses
 * the view once the queue is empty. The attached flag records whether the view was added to the
 * WindowManager, and placeAt uses it to choose between addView and updateViewLayout.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Floating tips attached to the system window, shown one after another.
 */
public class FloatWindowView extends FloatingBallView implements ActivityLayoutWatcher.SizeListener {

    /**
     * Margin added to the anchor size when choosing the edge zone, so an anchor within size + 5 of
     * the top or bottom counts as touching it.
     */
    public static final int EDGE_GAP = 5;
    /**
     * FIFO of tips waiting behind the one on screen; onCountClick always takes index 0.
     */
    public final List<PendingItem> pending = new ArrayList<>();
    public final AutoHideTimer hideTimer = new AutoHideTimer();

    public final WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;
    /**
     * Set true once addView is attempted, so later placements only move the view; dismiss clears
     * it before removing the view.
     */
    public boolean attached;

    /**
     * Last anchor passed to placeAt, kept so onCountClick can place the next queued tip at the
     * same spot.
     */
    public int posX;
    public int posY;
    public int size;
    /**
     * Screen bounds used for edge detection; they start from WindowHelper.getScreenSize and follow
     * onSizeChanged.
     */
    public int screenWidth;
    public int screenHeight;

    public FloatWindowView(Context context) {
        super(context, FloatingBallView.newBuilder(context).getStyle());
        layoutParams = WindowHelper.createLayoutParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> widthHeight = WindowHelper.getScreenSize(context);
        screenWidth = widthHeight.first;
        screenHeight = widthHeight.second;
    }

    /**
     * Counts only the queued items and excludes the tip currently on screen, because onCountClick
     * removes an item from the queue before showing it.
     */
    @Override
    public int getCount() {
        int size = 0;
        for (PendingItem item : pending) {
            ++size;
        }
        return size;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    public boolean hasCount() {
        return getCount() > 0;
    }

    /**
     * Collapsed when the current model is not marked queued or nothing waits in the queue; model
     * must be non-null here.
     */
    @Override
    public boolean isCollapsed() {
        return !model.queued || !hasCount();
    }

    /**
     * Five-second countdown with one-second ticks that ends the current tip; paused starts true,
     * so the first show call displays immediately.
     */
    public class AutoHideTimer extends CountDownTimer {
        public boolean paused = true;

        public AutoHideTimer() {
            super(5000L, 1000);
        }

        public void startCountdown() {
            paused = false;

            start();
        }

        public void stopCountdown() {
            paused = true;

            cancel();
        }

        public boolean isPaused() {
            return paused;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * On expiry the timer marks itself idle, then advances to the next queued tip or dismisses
         * when none remain.
         */
        @Override
        public void onFinish() {
            paused = true;

            onCountClick(false);
        }
    }

    /**
     * Clears the model, timer and queue but leaves the view attached; dismiss does the same and
     * also detaches.
     */
    public void reset() {
        model = null;
        hideTimer.stopCountdown();
        pending.clear();
    }

    public void dismiss() {
        model = null;
        hideTimer.stopCountdown();
        pending.clear();
        // The flag is cleared before removal, so a removal that throws still leaves the view
        // marked detached.
        if (attached) {
            attached = false;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onBallClick(boolean collapsed) {
        super.onBallClick(collapsed);

        // A non-queued current tip just advances; otherwise items not marked queued are first
        // dropped, so only queued ones can follow.
        if (!model.queued) {
            onCountClick(false);
        } else {
            // Drop the pending items that are not queued
            Iterator<PendingItem> iter = pending.iterator();
            for (; iter.hasNext(); ) {
                PendingItem item = iter.next();
                if (!item.model.queued) {
                    iter.remove();
                }
            }
            onCountClick(false);
        }
    }

    @Override
    public void onCountClick(boolean no_pending) {
        super.onCountClick(no_pending);

        if (!pending.isEmpty()) {
            PendingItem next = pending.get(0);
            pending.remove(0);

            this.model = next.model;
            setListener(next.listener);
            placeAt(posX, posY, size);

            // Stopping first makes the countdown restart from the full five seconds for the new
            // tip.
            hideTimer.stopCountdown();
            hideTimer.startCountdown();

            invalidate();
        } else {
            dismiss();
        }
    }

    /**
     * Returns 3 near the top, 4 near the bottom, 2 near the right edge and 1 otherwise; the
     * vertical checks come first, so a top-right anchor gets 3. With screenHeight 1920 and size
     * 105, y 50 gives 3 and y 1850 gives 4.
     */
    private int getEdgeZone(int x, int y, int size) {
        final int zone;
        if (y <= size) {
            zone = 3;
        } else if(y >= screenHeight - size) {
            zone = 4;
        } else {
            if (x >= screenWidth - size) {
                zone = 2;
            } else {
                zone = 1;
            }
        }
        return zone;
    }

    /**
     * Places the tip around the anchor square (x, y, size): zone 1 to its right, zone 2 to its
     * left, both centred vertically on it, zone 3 below it and zone 4 above it. The arrow offset
     * is set to match the chosen placement. Does nothing while no model is current.
     */
    public void placeAt(int x, int y, int size) {
        if (model == null) {
            return;
        }
        // A side inset is applied only in landscape with a non-zero inset mode; it moves the
        // left-edge arrow maths and the final left clamp.
        int inset = 0;
        if (OrientationUtils.getInsetMode() != 0
                && !OperateCenter.getInstance().getConfig().isPortrait()) {
            inset = OrientationUtils.getInset(AppContext.getInstance().getActivity());
        }
        posX = x;
        posY = y;
        this.size = size;
        int ballSize = style.dimens.width;
        final int zone = getEdgeZone(x, y, size + EDGE_GAP);
        if (zone == 2) {
            layout.setOffset(0.5f, 0.5f);
            layoutParams.x = x - ballSize;
            layoutParams.y = y + size/2 - measureHeight()/2;
        } else if (zone == 1) {
            layout.setOffset(0.5f, 0.5f);
            layoutParams.x = x + size;
            layoutParams.y = y + size/2 - measureHeight()/2;

        } else if (zone == 3) {
            // With ballSize 200, arrowSize 20, inset 0, anchor x 20 and size 100, x becomes 70,
            // which is below 100, so the tip pins at window x 0 with offset 70/200 = 0.35; an x
            // under 30 floors the offset at 30/200.
            x = x + size / 2;
            y = y + size;

            if (x < ballSize / 2 + inset) {
                float wsize = x - inset;

                float baseLine = style.dimens.arrowSize * 3.0f / 2.0f;
                if (wsize < baseLine) {
                    layout.setOffset(baseLine * 1.0f / ballSize, 0);
                } else {
                    layout.setOffset(wsize * 1.0f / ballSize, 0);
                }
                // on left edge
                layoutParams.x = 0;
                layoutParams.y = y;
            } else if (x > screenWidth - ballSize / 2) {
                // The tip pins to screenWidth - ballSize and the arrow shifts right: screenWidth
                // 1080, x 1040 and ballSize 200 give offset 1 - 40/200 = 0.8 and window x 880.
                float v = 1.0f - ((screenWidth - x) * 1.0f / ballSize);
                layout.setOffset(v, v);
                // on right edge
                layoutParams.x = screenWidth - ballSize;
                layoutParams.y = y;
            } else {
                layout.setOffset(0.5f, 0.5f);
                layoutParams.x = x - ballSize / 2;
                layoutParams.y = y;
            }
        } else {
            // Same horizontal rules as the top case, but the tip is raised by measureHeight() so
            // it sits above the anchor's top.
            x = x + size / 2;

            if (x < ballSize / 2 + inset) {
                // on left edge

                float wsize = x - inset;
                float baseLine = style.dimens.arrowSize * 3.0f / 2.0f;
                if (wsize < baseLine) {
                    layout.setOffset(baseLine * 1.0f / ballSize, 0);
                } else {
                    layout.setOffset(wsize * 1.0f / ballSize, 0);
                }
                layoutParams.x = 0;
                layoutParams.y = y - measureHeight();
            } else if (x > screenWidth - ballSize / 2) {
                // on right edge

                float progress = 1.0f - ((screenWidth - x) * 1.0f / ballSize);
                layout.setOffset(progress, progress);
                layoutParams.x = screenWidth - ballSize;
                layoutParams.y = y - measureHeight();
            } else {
                layout.setOffset(0.5f, 0.5f);
                layoutParams.x = x - ballSize / 2;
                layoutParams.y = y - measureHeight();
            }
        }
        layout.setEdge(zone, style.dimens.arrowSize);
        // Final clamp so the window never starts left of the inset.
        if (layoutParams.x < inset) {
            layoutParams.x = inset;
        }
        requestLayout();

        if (!attached) {
            attached = true;
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Measures the model's text and offsets even when it is only queued. When the timer is idle,
     * the model becomes current and the countdown starts, but positioning and attaching are left
     * to placeAt. A null model is ignored.
     */
    public void show(FabConfig.BallModel model, FabConfig.ClickListener listener) {
        if (model == null) {
            return;
        }
        PendingItem item = new PendingItem(model,
                listener);

        resetPaint();
        FloatingBallView.computeOffset(model, style.dimens);
        setBodyPaint();
        FloatingBallView.measureLines(model, paint, style.dimens);

        // Show at once while the timer is idle, otherwise queue it.
        if (hideTimer.isPaused()) {
            setListener(listener);
            this.model = model;

            hideTimer.startCountdown();
        } else {
            pending.add(item);
        }
    }

    public final class PendingItem {
        public FabConfig.BallModel model;
        public FabConfig.ClickListener listener;

        public PendingItem(FabConfig.BallModel model, FabConfig.ClickListener listener) {
            this.model = model;
            this.listener = listener;
        }
    }
}
