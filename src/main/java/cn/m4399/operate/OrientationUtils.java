/*
 * Holds the orientation flag that the SDK's own windows follow, and applies window settings based
 * on it. init copies the config's orientation into a static field. getOrientation and
 * setPortraitFullScreen read that field, so both see 0 until init has run once. The other helpers
 * read OperateCenter's config or the system on every call instead of the cached value, so they
 * follow config changes that init has not picked up.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game's screen orientation as the SDK's windows follow it (0 landscape, 1 portrait), taken
 * from OperateCenterConfig at init, and the window settings that follow from it.
 */
public class OrientationUtils {
    /**
     * Static, though init is an instance method, so every instance writes the same value; it stays
     * 0 when the config was null at init.
     */
    private static int orientation;

    public void init() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        orientation = config == null ? 0 : config.getOrientation();
    }

    public static int getOrientation() {
        return orientation;
    }

    /** The display's rotation (Surface.ROTATION_*). */
    public static int getRotation() {
        WindowManager wm = (WindowManager) SdkContext.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // Falls back to ROTATION_0 when the window service is unavailable.
        return wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
    }

    /** 1 when the game asked for notch compatibility (windows keep clear of the status bar). */
    public static int getNavMode() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        return config != null && config.compatNotch() ? 1 : 0;
    }

    public static int getInsetMode() { return getNavMode(); }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimen is looked up by name; a device without it gets 0, so callers add no
        // inset.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getInset(Context context) { return getStatusBarHeight(context); }

    /** Gives the activity the game's orientation. */
    public static void apply(Activity activity) {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (activity != null && config != null) {
            // Uses the config's login orientation, which is a separate value from the one init
            // caches; nothing happens without both an activity and a config.
            activity.setRequestedOrientation(config.getLoginOrientation());
        }
    }

    public static void applyScreenMode(Activity activity) { apply(activity); }

    public static void setFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setDialogFullScreen(Dialog dialog) {
        // The dialog itself must not be null; a dialog without a window is left unchanged.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Full screen for a dialog when the game is portrait. */
    public static void setPortraitFullScreen(Dialog dialog) {
        // Reads the cached flag, so before init a portrait game's dialogs keep their own size.
        if (orientation == 1) {
            setDialogFullScreen(dialog);
        }
    }

    /** Keeps a floating window in the game's orientation. */
    public static void setForceOrientation(WindowManager.LayoutParams params) {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config != null) {
            // The config value is copied as it is into screenOrientation; with no config the
            // params keep the orientation they had.
            params.screenOrientation = config.getOrientation();
        }
    }
}
