/*
 * Watches the internal and external image stores for new screenshots and offers a floating banner
 * that opens a share dialog for the captured file. Both content observers send to one main-looper
 * handler, and a message with a non-empty path shows the banner. The banner respects a stored
 * never-disturb flag. It shows the never-disturb button only once a stored close counter reaches
 * three, and it keeps a single ShareDialog so repeated taps do not stack dialogs.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import cn.m4399.operate.component.FloatBanner;
import cn.m4399.operate.component.NavigationBarUtils;

public class ScreenshotShareBanner {

    public static final String NEVER_DISTURB_KEY = "KEY_NEVER_DISTURB";
    public ShareDialog dialog;

    public void registerScreenshotObservers(Activity activity) {
        // Created on the main looper, so showShareBanner and all its UI work run on the main
        // thread regardless of which thread the content observers fire on.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // screenshot captured
                if (msg.what == ScreenshotObserver.MSG_SCREENSHOT) {
                    String path = msg.getData().getString("CAPTURE_SCREEN_PATH_KEY");
                    if (!TextUtils.isEmpty(path)) {
                        showShareBanner(path);
                    }
                }

                super.handleMessage(msg);
            }
        };
        ScreenshotObserver internalObserver = new ScreenshotObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        ScreenshotObserver externalObserver = new ScreenshotObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);

        // Both observers are built before this check, but they are registered only when the
        // activity is active; otherwise they are dropped.
        if (!ActivityUtils.isActive(activity)) {
            return;
        }
        // Descendant URIs are watched only on Android Q and later, and only the root URIs on older
        // versions.
        boolean notifyForDescendants = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, internalObserver);
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, externalObserver);
    }

    private void showShareBanner(final String path) {
        // Once the never-disturb flag is stored, no banner appears for any later screenshot.
        boolean neverDisturb = PrefsStore.getBoolean(NEVER_DISTURB_KEY, false);
        if (!neverDisturb) {
            final FloatBanner banner = FloatBanner.create();
            View bannerView = SdkContext.inflate(ResUtils.layoutId("m4399_ope_banner_share_screenshot"));
            final Activity activity = AppContext.getInstance().getActivity();

            int closeCount = PrefsStore.getInt("KEY_CLOSE_COUNTER", 0);
            // Counts below three hide the never-disturb button and its divider with INVISIBLE, so
            // the layout keeps their space: a count of 2 hides them and a count of 3 shows them.
            final int visible = closeCount >= 3 ? View.VISIBLE : View.INVISIBLE;
            bannerView.findViewById(ResUtils.viewId("m4399_ope_id_tv_never_disturb")).setVisibility(visible);
            bannerView.findViewById(ResUtils.viewId("m4399_ope_id_divider_h")).setVisibility(visible);

            banner.setView(bannerView)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the activity current at click time rather than the one captured
                            // when the banner was built, and ignores the click if that activity is
                            // no longer active.
                            Activity current = AppContext.getInstance().getActivity();
                            if (ActivityUtils.isActive(current)) {
                                // A new dialog is built for this path and the current activity
                                // unless one is already showing.
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = new ShareDialog(current, path);
                                }
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                                banner.dismiss();
                            }
                        }
                    })
                    .setDuration(3000, true)
                    .setButtonListener(ResUtils.viewId("m4399_ope_id_tv_never_disturb"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsStore.putBoolean(NEVER_DISTURB_KEY, true);
                            banner.dismiss();
                        }
                    })
                    .setOffset((!OperateCenter.getInstance().getConfig().isPortrait() || OrientationUtils.getRotation() != Surface.ROTATION_0)
                            ? NavigationBarUtils.getHeight(false, activity) : 0)
                    .show(true);

        }

    }
}
