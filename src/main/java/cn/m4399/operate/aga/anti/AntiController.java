/*
 * Runs the anti-addiction clock for the logged-in user. Login changes from the observed session
 * call restart or destroy. AntiCheckTimer calls setForeground every five seconds; in the
 * foreground, each call advances elapsed, adds to the per-user count and sometimes posts a policy
 * heartbeat. The policy answers through the listener callbacks, which show bubbles or dialogs
 * through AntiDialogs unless timedOut is set. scheduleBubble runs a CountdownTask that shows
 * warning bubbles at set moments and the final dialog at zero. setup must run before the other
 * methods, because policy and dialogs are created there.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.Announcement;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthPageData;
import cn.m4399.operate.DialogPopupConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.PopupConfig2;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.notice.NoticeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Anti-indulgent countdown controller.
 *
 */
public class AntiController implements AntiEventListener, Observer {

    public static final int defaultStep = 5;
    public static final int millisPerSecond = 1000;

    public final MainThreadScheduler scheduler = new MainThreadScheduler();
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            policy.sendHeartbeat();
        }
    };

    public int tickInterval = 5;
    /**
     * elapsed is -1 after destroy or stop, and startWatch sets it back to 1.
     */
    public int elapsed = 1;
    public CountdownTask pendingTask;

    public boolean timedOut;
    public boolean bubbleAllowed = true;
    public boolean foreground;

    public AntiPolicy policy;
    public AntiDialogs dialogs;

    public AntiController(Observable session) {
        session.addObserver(this);
    }

    public void setup() {
        SimpleDateFormat format = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA);
        String today = format.format(new Date());

        // The date key reads 0 only the first time setup runs on a new day. All stored AntiPrefs
        // entries are then cleared, including the per-user counts, and today's marker is set.
        if (AntiPrefs.getInt(today) == 0) {
            AntiPrefs.clear();
            AntiPrefs.setInt(today, 1);
        }

        dialogs = new AntiDialogs(this);
        policy  = new AntiPolicy(this);

        // AntiCheckTimer has its own scheduler, so scheduler.removeAll here never stops the
        // foreground polling.
        new AntiCheckTimer(this).start();
    }

    public void restart() {
        destroy();
        startWatch();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only UserInfo2 notifications are handled. A login restarts the clock, and any other user
        // state stops it.
        if (!(arg instanceof UserInfo2)) { return; }
        if (((UserInfo2) arg).isLogin()) {
            restart();
        } else {
            destroy();
        }
    }

    @Override
    public void cancelPendingBubble() {
        // bubbleAllowed stays false until startWatch sets it again, so setForeground stops
        // counting and reporting until then.
        bubbleAllowed = false;
        // Cancel pending task.
        if (pendingTask != null) { pendingTask.cancel(); }
    }

    @Override
    public void showNotice() {
        NoticeManager.getInstance().showNoticeIfNeeded();
    }

    @Override
    public int getElapsed() {
        return elapsed;
    }

    public void destroy() {
        Logger.logObject("anti destroy");
        closeDialogs();
        cancelPendingBubble();

        // Setting timedOut makes every later show callback return early, and elapsed -1 marks the
        // countdown as ended for getElapsed.
        timedOut = true;
        elapsed = -1;
        policy.reset();
    }

    public void setTickInterval(int interval) {
        tickInterval = interval;
    }

    public void startWithActivity(Activity activity, boolean keepToken, PayCallback<PopupConfig> callback) {
        policy.sendHeartbeatWithLoading(activity, keepToken, callback);
    }

    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        // Background time and time while a policy dialog is showing are never counted.
        if (!foreground || policy.dialogShowing) { return; }

        // elapsed still advances when bubbles are blocked, but the stored count and the heartbeat
        // below are skipped.
        elapsed += tickInterval; // next tick
        if (!bubbleAllowed) { return; }

        AntiPrefs.increaseCount(policy.getUid(), tickInterval);
        // Time to report.
        if (elapsed % policy.interval < tickInterval) {
            scheduler.post(timeoutTask);
        }
    }

    @Override
    public void onBubbleShow(Announcement notice, Map<String, Object> model) {
        Logger.logError("onBubbleShow->isTimeOut=%s,%s", notice, timedOut);
        if (TextUtils.isEmpty(notice.content)) { return; }
        if (timedOut) { return; }

        dialogs.showBubble(notice, model);
    }

    @Override
    public void onDialogShow(DialogPopupConfig dialog, Map<String, Object> model) {
        if (timedOut) {
            Logger.logObject("onDialogShow->dialog show but timeout is true");
            bubbleAllowed = false; // No more bubbles.
            return;
        }
        boolean show = true;
        // The per-user flag is read before it is written, so only the first call for that uid
        // shows the dialog; later calls find the flag already true.
        if (dialog.firstInstall) {
            // Display only once during the first installation.
            String key = AppContext.getInstance().getUserInfo().uid + "_ON_DIALOG_SHOW_FIRST_INSTALL";
            show = !PrefsStore.getBoolean(key, false);
            PrefsStore.putBoolean(key, true);
        }
        Logger.logError("onDialogShow->show=%s,dialog=%s", show, dialog);
        if (show) { dialogs.showAgaDialog(dialog, model); }
    }

    @Override
    public void onAuthDialogShow(AuthPageData dialog, Map<String, Object> model) {
        if (timedOut) {
            Logger.logObject("onAntiAuthDialogShow->dialog show but timeout is true");
            bubbleAllowed = false; // No more bubbles.
            return;
        }

        boolean show = true;
        if (dialog.firstInstall) { // 首装弹, show dialog only once when first time install.
            String key  = AppContext.getInstance().getUserInfo().uid + "_ON_AUTH_DIALOG_FIRST_INSTALL";
            show = !PrefsStore.getBoolean(key, false);
            PrefsStore.putBoolean(key, true);
        }
        Logger.logError("onAntiAuthDialogShow->show=%s,dialog=%s", show, dialog);
        if (show) { dialogs.showTextDialog(dialog, model, null); }
    }

    @Override
    public void onManualCheckDialogShow(PopupConfig2 dialog, Map<String, Object> model) {
        if (timedOut) {
            Logger.logObject("onManualCheckDialogShow->dialog show but timeout is true");
            bubbleAllowed = false; // No more bubbles.
            return;
        }

        boolean show = true;
        if (dialog.onlyFirst) { // 首装弹, show dialog only once when first time install.
            String key  = AppContext.getInstance().getUserInfo().uid + "_ON_REVIEW_DIALOG_FIRST_INSTALL";
            show = !PrefsStore.getBoolean(key, false);
            PrefsStore.putBoolean(key, true);
        }
        Logger.logError("onManualCheckDialogShow->show=%s,dialog=%s", show, dialog);
        if (show) { dialogs.showImageDialog(dialog, model, null); }
    }

    @Override
    public void scheduleBubble(
            DialogPopupConfig dialog, Map<String, Object> model, PopupConfig.CountdownConfig countdown, int remain) {
        // Only one countdown runs at a time, and any earlier task is cancelled first.
        if (pendingTask != null) { pendingTask.cancel(); }
        pendingTask = new CountdownTask(dialog, model, countdown, remain);
        // The 5000 ms period matches defaultStep, so remainSec goes down by the real foreground
        // seconds.
        scheduler.postForever(pendingTask, 5000);
    }

    @Override
    public void applyPolicy(Map<String, Object> model) {
        policy.onDialogDismissed(model);
    }

    @Override
    public void stop() {
        cancelPendingBubble();

        timedOut = true;
        elapsed = -1;
        policy.reset();
    }

    private void closeDialogs() {
        dialogs.hideBubble();
    }

    private void startWatch() {
        // Nothing starts when the policy is disabled, and the clock stays in whatever state
        // destroy left.
        if (!policy.isEnabled()) { return; }
        Logger.logObject("start watch");
        policy.checkUidChanged();
        // removeAll drops this scheduler's pending heartbeats and bubble task before the state
        // resets, and then a heartbeat is sent at once.
        scheduler.removeAll();
        elapsed = 1;
        timedOut = false;
        bubbleAllowed = true;
        scheduler.post(timeoutTask);
    }

    public class CountdownTask implements Runnable {
        public final DialogPopupConfig dialog;
        public final Map<String, Object> params;
        public final PopupConfig.CountdownConfig plan;

        public boolean cancelled;
        public int remainSec;

        public CountdownTask(DialogPopupConfig dialog, Map<String, Object> model, PopupConfig.CountdownConfig configs, int remainSec) {
            plan = configs;
            this.dialog = dialog;
            this.remainSec = remainSec;
            params = model;
        }

        @Override
        public void run() {
            // Cancelled tasks and background ticks do nothing, so remainSec only drops while the
            // app is in the foreground.
            if (cancelled || !foreground) { return; }
            remainSec -= defaultStep;
            Logger.logError("count down remain =%s", remainSec);
            // Example with moments [300, 60]: remainSec 302 becomes 297, which matches 300, so
            // that bubble shows. At 5 it becomes 0, which gives step 0 and the final dialog.
            int step = matchThreshold(remainSec, plan.moments);
            if (step > 0) {
                Announcement weakened = plan.momentMap.get(step);
                if (weakened == null) { return; }
                dialogs.showBubble(weakened, params);
            } else if (step == 0) {
                dialogs.showAgaDialog(dialog, params);
                // After the final dialog the task marks itself cancelled, blocks further callbacks
                // through timedOut, and reports at once.
                cancelled = true;
                timedOut = true;
                scheduler.post(timeoutTask);
            }
        }

        private void cancel() {
            // The cancelled flag is what stops the task, because every later run returns at its
            // first check.
            cancelled = true;
            remainSec = 0;
            scheduler.removeCallback(this); // Interrupt task.
        }

        private int matchThreshold(int expire, List<Integer> moments) {
            // Zero or less always means the final step. Otherwise a moment matches when expire
            // lies in the five-second window (threshold-5, threshold], and no match returns -1.
            if (expire <= 0) { return 0; }
            for (Integer threshold : moments) {
                if (expire > threshold - defaultStep && expire <= threshold) {
                    return threshold;
                }
            }
            return -1;
        }

    }
}
