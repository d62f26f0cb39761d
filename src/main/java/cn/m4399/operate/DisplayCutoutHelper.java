/*
 * Handles display cutouts. The setImmersive overloads delegate to the support-package helper, and
 * setShortEdgeCutoutMode lets a window lay out into short-edge cutouts. getCutoutWidth measures
 * the first cutout rectangle asynchronously. It first switches the window to short-edge mode so
 * the insets report the cutout. It then posts to the decor view so the root insets are read after
 * the view is attached, and it reports through the callback instead of returning a value.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

public class DisplayCutoutHelper {

    public void setImmersive(Activity activity) {
        // Fully qualified because the support helper has the same simple name as this class.
        cn.m4399.operate.support.app.DisplayCutoutHelper.applyCutoutForActivity(activity);
    }

    public void setImmersive(Dialog dialog) {
        cn.m4399.operate.support.app.DisplayCutoutHelper.applyCutoutForDialog(dialog);
    }

    public void setShortEdgeCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public void getCutoutWidth(final Activity activity, final PayCallback<Integer> callback) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        // The previous mode is kept so it can be restored after the cutout has been measured.
        final int oldMode = attrs.layoutInDisplayCutoutMode;
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);

        if (window == null) {
            callback.onResult(new Result<Integer>(Result.FAILED, 0));
            return;
        }
        final View decorView = window.getDecorView();
        // getRootWindowInsets returns null until the view is attached, so the read is deferred to
        // the decor view's message queue.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                int notchWidth;
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // The first bounding rect is measured across its horizontal span in
                        // portrait and its vertical span in landscape; a rect with left 400 and
                        // right 680 gives 280 in portrait.
                        if (OperateCenter.getInstance().getConfig().isPortrait()) {
                            notchWidth = rects.get(0).right - rects.get(0).left;
                        } else {
                            notchWidth = rects.get(0).bottom - rects.get(0).top;
                        }
                        callback.onResult(new Result<Integer>(Result.SUCCESS, notchWidth));
                        // The original cutout mode is restored only after a successful
                        // measurement, and after the callback has run.
                        attrs.layoutInDisplayCutoutMode = oldMode;
                        window.setAttributes(attrs);
                        return;
                    }
                }
                // Reached when the view has no insets yet or the display reports no cutout; the
                // width is then 0 with a FAILED code.
                callback.onResult(new Result<Integer>(Result.FAILED, 0));
            }
        });
    }
}
