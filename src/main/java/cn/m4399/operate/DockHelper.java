/*
 * Holds a single flush Runnable, and each scheduling call first removes the previous post. So at
 * most one flush is pending, and two quick prepareHide calls run it only once.
 */
package cn.m4399.operate;

/**
 * Runs the dock that follows a release: once the view is let go and the hide is scheduled, the
 * listener is told on the view's next frame to commit its pending dock. A new drag or a reset
 * drops a dock not yet run.
 */
public class DockHelper {
    public interface Listener {
        void flushPending();
    }

    public final DockView view;
    public final Listener listener;

    public final Runnable flush = new Runnable() {
        @Override
        public void run() {
            listener.flushPending();
        }
    };

    public DockHelper(DockView view, Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void prepareHide() {
        view.removeCallbacks(flush);
        // A delay of 0 still queues the flush behind the current message on the view's thread,
        // rather than running it here.
        view.postDelayed(flush, 0);
    }

    public void beginDrag() {
        view.removeCallbacks(flush);
    }

    public void reset() {
        view.removeCallbacks(flush);
    }
}
