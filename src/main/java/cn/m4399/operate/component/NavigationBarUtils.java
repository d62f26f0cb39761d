/*
 * Static helpers for the navigation bar. The hidden flag is read from an activity's decor view and
 * cached in a static field. The bar's height comes from the platform's dimension resources.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Whether the game hides the navigation bar (immersive); the answer of the last look is kept.
 */
public final class NavigationBarUtils {
    private static boolean navBarHidden;

    private NavigationBarUtils() {
    }

    public static boolean isNavBarHiddenFlag(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            int flags = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
            // Only an Activity with a window updates the cache; any other context gets the answer
            // of the last activity checked, or false if there was none.
            navBarHidden = (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        }
        return navBarHidden;
    }

    /** The navigation bar's height for the portrait or landscape layout. */
    public static int getNavBarHeight(boolean portrait, Context context) {
        String name = portrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform lacks the dimension, which gives height 0
        // instead of a resource exception.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getHeight(boolean portrait, Context context) { return getNavBarHeight(portrait, context); }
}
