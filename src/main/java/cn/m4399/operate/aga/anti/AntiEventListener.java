/*
 * Callback contract between AntiPolicy and AntiCheckTimer on one side and AntiController on the
 * other. It passes the policy's show requests, each with a model map, and the foreground polling,
 * and exposes the countdown state.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.Announcement;
import cn.m4399.operate.AuthPageData;
import cn.m4399.operate.DialogPopupConfig;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.PopupConfig2;

import java.util.Map;

/**
 * Anti-addiction strategy listener, {@link AntiController}
 *
 */
public interface AntiEventListener {

    /**
     * AntiController ignores these while timedOut is set, and the three dialog forms also block
     * later bubbles.
     */
    void onBubbleShow(Announcement notice, Map<String, Object> model);
    void onDialogShow(DialogPopupConfig dialog, Map<String, Object> model);
    void onAuthDialogShow(AuthPageData dialog, Map<String, Object> model);
    void onManualCheckDialogShow(PopupConfig2 dialog, Map<String, Object> model);

    /**
     * Hands the model over to the policy.
     *
     * @param model Model need to carry
     */
    void applyPolicy(Map<String, Object> model);

    /**
     * Called on every check cycle with the app's current foreground state.
     */
    void setForeground(boolean foreground);

    /**
     * Cancels the pending countdown task and allows no further bubbles.
     */
    void cancelPendingBubble();

    void showNotice();

    /**
     * Get the elapsed time of anti-time. seconds.
     *
     * @return -1: countdown has ended <br/>
     *         >0: The elapsed time of current anti-addiction countdown count <br/>
     */

    int getElapsed();

    /**
     * remain is in seconds. AntiController lowers it by five on each foreground tick and shows
     * bubbles at the config's moments.
     */
    void scheduleBubble(DialogPopupConfig dialog, Map<String, Object> model, PopupConfig.CountdownConfig countdown, int remain);

    /**
     * AntiController ends the countdown with elapsed -1 but, unlike destroy, leaves any visible
     * bubble in place.
     */
    void stop();

}
