/*
 * Builds window parameters for a floating window and works out a usable screen size.
 * createLayoutParams picks the window type from the context kind and the API level. getScreenSize
 * starts from the default display size; on API 28 and up it may switch to the real display size
 * and take away the navigation bar, and below 28 on tall screens it takes away the status bar
 * height along the configured long axis. isTallScreen compares the long and short sides of the
 * real display.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import cn.m4399.operate.component.NavigationBarUtils;

public class WindowHelper {
    /**
     * 创建一个基础的全屏wmlp
     */
    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        // 非Activity的context使用系统悬浮窗类型
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 全屏显示,不抢夺焦点，可以触摸界面外的内容
        params.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // An Activity context gets a normal application window. Other contexts get an overlay type
        // by API level: below 19 TYPE_PHONE; 19 to 24 TYPE_TOAST, or TYPE_PHONE on Xiaomi; 25
        // TYPE_PHONE; 26 and up TYPE_APPLICATION_OVERLAY.
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        //设置图片格式，效果为背景透明
        params.format = PixelFormat.RGBA_8888;
        //调整悬浮窗显示的停靠位置为左侧置顶
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The current time in the title gives each created window a distinct title.
        params.setTitle("GameAssistWindow:" + System.currentTimeMillis());

        // The forced orientation is applied last, on top of the settings above.
        OrientationUtils.setForceOrientation(params);
        return params;
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        final WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Orientation comes from the SDK config, not from the current display, and picks which
        // axis is compared and reduced below.
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        int statusHeight = OrientationUtils.getStatusBarHeight(context);
        if (DeviceInfo3.sdkLevel >= Build.VERSION_CODES.P) {
            Point pt = new Point();
            wm.getDefaultDisplay().getRealSize(pt);
            // True when the real size along the long axis is larger than the reported size plus
            // the status bar. For example, in portrait with height 2200, status 80 and real height
            // 2340: 2340 > 2280 is true.
            boolean sizeChanged = isPortrait ? (pt.y > height + statusHeight) : (pt.x > width + statusHeight);
            boolean immersive = NavigationBarUtils.isNavBarHiddenFlag(context);

            // The real display size is used whenever the screen is rotated, or when it grew and
            // the navigation bar is hidden.
            if (OrientationUtils.getRotation() != Surface.ROTATION_0 || (sizeChanged && immersive)) {
                height = pt.y;
                width = pt.x;
            }

            // When rotated with a visible navigation bar, that bar's height is taken off the long
            // axis.
            if (OrientationUtils.getRotation() != Surface.ROTATION_0 && sizeChanged && !immersive) {
                if (isPortrait) {
                    height -= NavigationBarUtils.getNavBarHeight(true, context);
                } else {
                    width -= NavigationBarUtils.getNavBarHeight(true, context);
                }
            }
        }

        // 高屏比且 28 以下减去状态栏高度
        if (isTallScreen(context) && DeviceInfo3.sdkLevel < Build.VERSION_CODES.P) {
            if (isPortrait) {
                height -= statusHeight;
            } else {
                width -= statusHeight;
            }
        }

        return new Pair<>(width, height);
    }

    public static boolean isTallScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            // Sides are ordered short to long so the ratio does not depend on rotation.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            // 1080x2340 gives 2.17 and counts as tall; 1080x1920 gives 1.78 and does not.
            if (height / width >= 1.97f) {
                return true;
            }
        }
        return false;
    }
}
