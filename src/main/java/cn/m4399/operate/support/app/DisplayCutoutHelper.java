/*
 * On Android P and later, lets fullscreen-themed windows draw into the display cutout along the
 * short edges. The activity and dialog entry points decide whether the window counts as portrait,
 * from the global config or the requested orientation, and hand that to applyCutout. applyCutout
 * acts only when the window's theme sets windowFullscreen to true; in portrait it also lays the
 * content out behind the system bars.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.OperateCenter;

public class DisplayCutoutHelper {

  public static void applyCutoutForActivity(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      applyCutout(activity.getWindow(), OperateCenter.getInstance().getConfig().isPortrait() ||
          activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  public static void applyCutoutForDialog(Dialog dialog) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      Activity owner = dialog.getOwnerActivity();
      // The owner may be absent or invalid, so its orientation is read only after
      // ActivityUtils.isValid; otherwise only the config decides.
      applyCutout(dialog.getWindow(), OperateCenter.getInstance().getConfig().isPortrait() ||
          (ActivityUtils.isValid(owner)
              && owner.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }
  }

  public static void applyCutout(Window window, boolean portrait) {
    // The version check is repeated because this method is public and may be called directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null
        && isWindowFullscreen(window)) {
      // Extend the window into the display cutout area.
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      window.setAttributes(lp);

      // LAYOUT_FULLSCREEN lets content extend under the status bar area, and LAYOUT_STABLE keeps
      // the reported insets steady while bars show or hide.
      if (portrait) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
    }
  }

  public static boolean isWindowFullscreen(Window window) {
    TypedValue value = new TypedValue();
    window.getContext().getTheme().obtainStyledAttributes(
        new int[]{android.R.attr.windowFullscreen}
    ).getValue(0, value);
    // A missing or non-boolean windowFullscreen attribute counts as not fullscreen.
    if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
      return value.data != 0;
    }
    return false;
  }
}
