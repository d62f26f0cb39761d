/*
 * Web dialog that fills the screen and can force the owner activity's orientation. It is driven by
 * two markers in the URL: "&tool" and "&land" are removed before loading and kept as flags.
 * onCreate asks for the orientation before the base dialog builds its content. Detaching the
 * window restores the orientation from the SDK config.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlDialog;

public class HtmlFullScreenDialog extends HtmlDialog {
    public boolean isFullScreen;
    public boolean isLandscape;

    public HtmlFullScreenDialog(Activity activity, String url, AbsDialog.DialogParams p) {
        // The markers are removed wherever they occur. For example, "page?a=1&tool&land" loads
        // "page?a=1" with both flags set.
        super(activity, url.replace("&tool", "").replace("&land", ""), DialogBuilder.MODE_OUTSIDE,
                p.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                        .setLayoutRes(ResUtils.getLayout("m4399_ope_support_fragment_html"))
                        .setWidthRes(WindowManager.LayoutParams.MATCH_PARENT)
                        .setCancelable(true));
        // The flags are read from the original URL, before the markers are removed.
        isFullScreen = url.contains("&tool");
        isLandscape = url.contains("&land");
        setOwnerActivity(activity);
    }

    @Override
    public void setupContent() {
        super.setupContent();
        OrientationUtils.setDialogFullScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = getOwnerActivity();
        if (ActivityUtils.isActivityAlive(activity)) {
            // Orientation changes only with "&tool": landscape if "&land" is also present,
            // otherwise portrait plus portrait full-screen setup. Without "&tool", "&land" has no
            // effect.
            if (isFullScreen) {
                if (isLandscape) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    OrientationUtils.setPortraitFullScreen(this);
                }
            }
        }

        // Called after the orientation request, so the content is set up with the new orientation
        // already requested.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        if (getOwnerActivity() != null) {
            // The configured orientation is restored whether or not this dialog changed it.
            getOwnerActivity().setRequestedOrientation(
                    OperateCenter.getInstance().getConfig().getOrientation());
        }
        super.onDetachedFromWindow();
    }

    /**
     * Passes the URL and params through unchanged and leaves both flags false, so onCreate
     * requests no orientation.
     */
    public HtmlFullScreenDialog(Activity activity, String url, int mode, AbsDialog.DialogParams p) {
        super(activity, url, mode, p);
    }
}
