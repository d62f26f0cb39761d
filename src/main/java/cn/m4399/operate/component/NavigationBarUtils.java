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
            navBarHidden = (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        }
        return navBarHidden;
    }
}
