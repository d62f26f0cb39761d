package cn.m4399.operate;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchDockHandler implements DockHelper.Listener {
    /**
     * 60 * 1000 ms is one minute before hideTask runs.
     */
    public static final int HIDE_DELAY_MS = 60 * 1000;
    /**
     * Static, so the most recently constructed handler sets the slop used by every instance.
     */
    public static int touchSlop;

    // Edge the view is docked to: 1 left, 2 right, 3 top, 4 bottom.
    public int dockSide = 1;
    // How far the view reaches past the docked edge, relative to half its size.
    public float dockProgress;
    // Offset derived from the position past the docked edge.
    public int dockOffset;

    public final DockView view;
    public boolean needsSnap;
    public final DockHelper dockHelper;

    // While set, no auto-hide is scheduled and touch moves are ignored.
    public boolean pinned;
    // Set when the current gesture is consumed without moving the view.
    public boolean dragging;
    // Raw position at ACTION_DOWN.
    public int downX, downY;
    // Last raw touch position.
    public int lastRawX, lastRawY;

    public final GestureDetector gestureDetector;

    public TouchDockHandler(DockView view) {
        this.view = view;
        this.dockHelper = new DockHelper(view, this);

        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        this.gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!pinned) {
                    scheduleHide();
                }
                if (!pinned && isOutsideQuarter()) {
                    // Keep the hidden state when it has been dock to an edge.
                } else {
                    view.setPinnedVisual(pinned);
                }
                // Consume the rest of this gesture.
                dragging = true;

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Pinning makes scheduleHide() skip posting the hide; unpinning posts a fresh one.
                pinned = !pinned;
                view.showHandle(pinned);
                scheduleHide();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    public void scheduleHide() {
        dockHelper.prepareHide();
        if (!pinned) {
            view.postDelayed(hideTask, HIDE_DELAY_MS);
        }
    }

    public void cancelHide() {
        dockHelper.reset();
        view.removeCallbacks(hideTask);
    }

    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Setting pinned makes onTouch() skip the ACTION_DOWN reset and swallow every later
            // event until a long press clears it.
            pinned = true;
            view.setFaded(true);
            view.moveBy(0, 0);
        }
    };

    @Override
    public void flushPending() {
        if (needsSnap) {
            view.commitDock();
            // Cleared so one release commits the dock only once.
            needsSnap = false;
        }
    }

    private boolean isOutsideHalf() {
        int x = view.getViewX(), y = view.getViewY();
        // True once the view is more than half its size past an edge; size 100 gives x < -50 or x
        // > parentWidth - 50.
        int half = view.getViewSize() / 2;
        return x < -half || x > view.getParentWidth() - half ||
                y < -half || y > view.getParentHeight() - half;
    }

    private boolean isOutsideQuarter() {
        int x = view.getViewX(), y = view.getViewY();
        // Size 100 gives quarter 25: x < -25 or x > parentWidth - 75, so more than a quarter of
        // the view lies past an edge.
        int quarter = view.getViewSize() / 4;
        return x < -quarter || x > view.getParentWidth() - 3 * quarter ||
                y < -quarter || y > view.getParentHeight() - 3 * quarter;
    }

    public void updateDock(int x, int y) {
        int width = view.getViewSize();
        float half = width >> 1;
        dockOffset = 0;
        dockProgress = 0;

        // Checked in order top, bottom, left, right; if none match, dockSide keeps its previous
        // value while offset and progress stay 0.
        if (y <= 0) {
            // Top
            dockSide = 3;
            // Size 100, half 50, y = -25 gives offset -90 and progress 0.5.
            dockOffset = (int) (y * 180f / half);
            dockProgress = Math.abs(dockOffset / 180f);
        } else if (y >= view.getParentHeight() - width) {
            // Bottom
            dockSide = 4;
            dockProgress = (y - view.getParentHeight() + width) / half;
        } else if (x <= 0 && y < view.getParentHeight() * 5 / 6) {
            // Left
            dockSide = 1;
            // x = -25 with half 50 gives offset 45 and progress 0.5.
            dockOffset = (int) (-x * 90f / half);
            dockProgress = Math.abs(dockOffset / 90f);
        } else if (x >= view.getParentWidth() - width) {
            // Right
            dockSide = 2;
            dockOffset = (int) ((x - view.getParentWidth() + width) * -90f / half);
            dockProgress = (x - view.getParentWidth() + width) / half;
        }
    }

    public boolean onTouch(MotionEvent event) {
        // While pinned, the down position and dragging flag are not reset.
        if (!pinned && event.getAction() == MotionEvent.ACTION_DOWN) {
            view.removeCallbacks(hideTask);
            dockHelper.beginDrag();
            view.setAnimating(false);

            downX = lastRawX = (int) event.getRawX();
            downY = lastRawY = (int) event.getRawY();
            dragging = false;
        }

        // NOTE: Events will be passed to gestureDetector, causes dragging true.
        gestureDetector.onTouchEvent(event);
        // A consumed gesture or a pinned view ignores the motion below.
        dragging |= pinned;
        if (dragging) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getRawX(), y = (int) event.getRawY();
            // lastRaw updates on every move, so motion made before the slop is crossed is dropped
            // rather than applied later.
            int deltaX = x - lastRawX, deltaY = y - lastRawY;
            lastRawX = x;
            lastRawY = y;

            // Largest axis offset from the down point; with slop 8, a move from (100,100) to
            // (105,109) counts.
            boolean moved = Math.max(Math.abs(x - downX), Math.abs(y - downY)) > touchSlop;
            // Once the view is more than half past an edge, further drags no longer move it.
            if (moved && !isOutsideHalf()) {
                view.moveBy(deltaX, deltaY);
                int actualX = view.getViewX();
                int actualY = view.getViewY();
                view.dockTo(actualX, actualY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The dock is committed on the next flushPending() call.
            needsSnap = true;
            view.onReleased();
            scheduleHide();
        }

        // Always consume the event.
        return true;
    }
}
