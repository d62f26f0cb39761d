/*
 * Holds plain state with no view attached: expand, collapse and reset only flip the expanded flag.
 * The Builder seeds the screen size from WindowHelper.getScreenSize for the given activity.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.util.Pair;

/**
 * Whether the user-center button is expanded (drawn out in full) or collapsed, and the size of
 * the screen it sits on.
 */
public class FabStateManager {
    public boolean expanded;
    public int screenWidth;
    public int screenHeight;

    public static Builder of(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        public final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public FabStateManager build() {
            FabStateManager manager = new FabStateManager();
            Pair<Integer, Integer> size = WindowHelper.getScreenSize(activity);
            manager.setScreenSize(size.first, size.second);
            return manager;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
    }

    public void collapse() {
        expanded = false;
    }

    /**
     * Same as collapse; a new manager also starts collapsed.
     */
    public void reset() {
        expanded = false;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Only records the size; nothing is recomputed, and expanded stays as it was.
     */
    public void onSizeChanged(int width, int height) {
        setScreenSize(width, height);
    }
}
