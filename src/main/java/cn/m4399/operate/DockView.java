/*
 * Gives TouchDockHandler window coordinates and bounds in pixels to drag and snap against. It also
 * lets DockHelper post and cancel the dock commit on the view's thread through postDelayed and
 * removeCallbacks.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * A view TouchDockHandler drags and docks to a screen edge: its window position, size and the
 * size of the area it moves in, and how it looks while faded, pinned or moving.
 */
public interface DockView {
    Context getContext();

    boolean postDelayed(Runnable action, long delayMillis);

    boolean removeCallbacks(Runnable action);

    int getViewX();

    int getViewY();

    int getViewSize();

    int getParentWidth();

    int getParentHeight();

    void moveBy(int dx, int dy);

    void dockTo(int x, int y);

    void commitDock();

    void onReleased();

    void setAnimating(boolean animating);

    void setFaded(boolean faded);

    void setPinnedVisual(boolean pinned);

    void showHandle(boolean pinned);
}
