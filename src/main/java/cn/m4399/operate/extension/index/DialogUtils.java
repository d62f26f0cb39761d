/*
 * Shared helpers for these dialogs: dp conversion, orientation read from the SDK config, the
 * padding that positions a dialog that is not full screen, and the send/filter pair for the close
 * broadcast that BaseHtmlCloseDialog listens for.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResUtils;

public class DialogUtils {

    public static final String CLOSE_ACTION = "close.user.center.html.dialog";

    /**
     * Converts using the display density and truncates the result; at density 2.0, 10 dp gives 20
     * px.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResUtils.getResources()
                .getDisplayMetrics());
    }

    /**
     * Reads the configured orientation, not the current device rotation; only the two portrait
     * constants count as portrait.
     */
    public static boolean isPortrait() {
        int screenOrientation = OperateCenter.getInstance().getConfig().getOrientation();
        return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static void applyPadding(View container, boolean full) {
        // Do nothing but intercepting the events.
        container.findViewById(ResUtils.id("m4399_ope_id_ll_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        // In full-windows mode, do not add padding.
        if (full) {
            return;
        }

        boolean port = isPortrait();
        int w = ResUtils.screenWidth();
        int h = ResUtils.screenHeight();
        // In landscape, small and big swap meaning, so small is the larger side. At 1080x1920
        // portrait, the top padding is 1920*3/16 = 360. At 1920x1080 landscape, the left padding
        // is 1920*7/16 = 840.
        int small = port ? Math.min(w, h) : Math.max(w, h);
        int big = port ? Math.max(w, h) : Math.min(w, h);

        int willBottomPadding = small * 7 / 16;
        int alreadyBottomPadding = big * 3 / 16;

        container.setPadding(port ? 0 : willBottomPadding, port ? alreadyBottomPadding : 0, 0, 0);
    }

    public static void sendCloseBroadcast(Activity activity) {
        Intent intent = new Intent(CLOSE_ACTION);
        activity.sendBroadcast(intent);
    }

    public static IntentFilter createCloseFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ACTION);
        return intentFilter;
    }
}
