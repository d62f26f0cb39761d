/*
 * Posts heartbeats carrying the token, uid and elapsed play time, and turns each PopupConfig reply
 * into calls on the host: notices, popups, bubbles and stop. The token and interval are taken from
 * replies. The token is emptied when the uid changes, on reset and on code 402. dialogShowing and
 * pendingNotice hold back a tip until onDialogDismissed. Play time stored in AntiPrefs under the
 * uid key is reported once as a separate duration when the first token arrives, and most replies
 * zero that stored count afterwards.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.Announcement;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Map;

public class AntiPolicy implements PayCallback<PopupConfig> {
    /**
     * All three request methods post to this address.
     */
    public static final String HEARTBEAT_URL = "https://apps.example/online/heartbeat";

    public final AntiEventListener host;

    /**
     * Defaults to 300 and is replaced by any positive, different value in a reply.
     */
    public int interval = 300;
    /**
     * Empty means no token has been received yet for the current uid.
     */
    public String token = "";
    /**
     * Stays -1 until checkUidChanged parses a signed-in uid, so it is sent as the string "-1"
     * until then.
     */
    public long uid = -1;
    public boolean dialogShowing;
    /**
     * Makes code 202 without a blocking dialog get handled only once, until reset.
     */
    public boolean sentOnce;
    public Announcement pendingNotice;

    public AntiPolicy(AntiEventListener host) {
        this.host = host;
    }

    /**
     * No request is sent when the config is null. The reply goes to onResult.
     */
    public void sendHeartbeat() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;
        RequestBuilder.get()
                .setUrl(HEARTBEAT_URL)
                .addParam("token", token)
                .addParam("gid", config.getGameKey())
                .addParam("uid", getUid())
                .addParam("duration", host.getElapsed() + "")
                .addParam("version", "2")
                .addParam("sdk_version", AppContext.getVersion())
                .addParam("ptid", "2")
                .addParam("rich_text_tip", "1")
                .addParam("access_token", AppContext.getInstance().getUserInfo().accessToken)
                .executeAsyncAs(PopupConfig.class, this);
    }

    public void reset() {
        token = "";
        uid = -1;
        dialogShowing = false;
        pendingNotice = null;
        sentOnce = false;
    }

    /** Play time is watched only while a user is signed in. */
    public boolean isEnabled() {
        return AppContext.getInstance().getUserInfo().isLoggedIn();
    }

    public String getUid() {
        return String.valueOf(uid);
    }

    /**
     * An empty uid returns false and keeps the old one. A non-numeric uid makes Long.parseLong
     * throw NumberFormatException.
     */
    public boolean checkUidChanged() {
        String newUid = AppContext.getInstance().getUserInfo().uid;
        Logger.logError("olduid=%s,newUID=%s", uid, newUid);
        if (TextUtils.isEmpty(newUid)) {
            return false;
        }
        long uidTemp = Long.parseLong(newUid);
        if (uid != uidTemp) {
            uid = uidTemp;
            // A new uid starts without a token, so the next heartbeat sends an empty one.
            token = "";
            return true;
        }
        return false;
    }

    /**
     * keepToken true sends the stored token and false sends an empty one. The caller's callback
     * runs before this object's own handling, and the loading dialog closes last.
     */
    public void sendHeartbeatWithLoading(Activity activity, boolean keepToken, PayCallback<PopupConfig> callback) {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;
        // When the config is null the method returns above, before any progress dialog is shown.
        final Dialog dialog = ProgressDialog.showProgress(activity, ResUtils.getString("m4399_ope_loading"));

        RequestBuilder.get()
                .setUrl(HEARTBEAT_URL)
                .addParam("token", keepToken ? token : "")
                .addParam("gid", config.getGameKey())
                .addParam("uid", getUid())
                .addParam("duration", host.getElapsed() + "")
                .addParam("version", "2")
                .addParam("sdk_version", AppContext.getVersion())
                .addParam("ptid", "2")
                .addParam("rich_text_tip", "1")
                .addParam("access_token", AppContext.getInstance().getUserInfo().accessToken)
                .executeAsyncAs(PopupConfig.class, new PayCallback<PopupConfig>() {
                    @Override
                    public void onResult(Result<PopupConfig> result) {
                        callback.onResult(result);
                        AntiPolicy.this.onResult(result);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The held tip is shown with the extra passed in here, not with the otherPopups that came with
     * it.
     */
    public void onDialogDismissed(Map<String, Object> extra) {
        dialogShowing = false;
        if (pendingNotice != null) {
            host.onBubbleShow(pendingNotice, extra);
        }
        pendingNotice = null;
        host.showNotice();
    }

    private void handleResult(PopupConfig data) {
        // Because && binds tighter than ||, this branch runs when there is no popup at all, when
        // there is no tip, or when a token is already held.
        if (data.dialogPopup == null && data.floatPopup == null && data.pushPopup == null
                || data.tipPopup == null || !token.isEmpty()) {
            if (data.dialogPopup != null) {
                // Several popups may be shown from one reply in this branch.
                dialogShowing = true;
                host.onDialogShow(data.dialogPopup, data.otherPopups);
            }
            if (data.floatPopup != null) {
                dialogShowing = true;
                host.onAuthDialogShow(data.floatPopup, data.otherPopups);
            }
            if (data.pushPopup != null) {
                dialogShowing = true;
                host.onManualCheckDialogShow(data.pushPopup, data.otherPopups);
            }
            // dialogShowing is not cleared at the start, so a true left from an earlier reply
            // still holds the tip back.
            if (dialogShowing) {
                pendingNotice = data.tipPopup;
            } else {
                if (data.tipPopup != null) {
                    host.onBubbleShow(data.tipPopup, data.otherPopups);
                }
                host.showNotice();
            }
            return;
        }
        // No token yet and a tip is attached: show only the first popup, the tip waits for its dismissal
        dialogShowing = true;
        pendingNotice = data.tipPopup;
        // Worked example: with an empty token, a dialogPopup and a tipPopup, the check above fails
        // and only the dialog is shown here. The push popup is the fallback, chosen when neither
        // of the others is present.
        if (data.dialogPopup != null) {
            host.onDialogShow(data.dialogPopup, data.otherPopups);
        } else if (data.floatPopup != null) {
            host.onAuthDialogShow(data.floatPopup, data.otherPopups);
        } else {
            host.onManualCheckDialogShow(data.pushPopup, data.otherPopups);
        }
    }

    /**
     * Called before the new token is stored, so it sends the token as it is at call time, without
     * rich_text_tip. Its reply is used only to zero the stored count.
     */
    private void sendHeartbeatDuration(int duration) {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        if (config == null) return;

        RequestBuilder.get()
                .setUrl(HEARTBEAT_URL)
                .addParam("token", token)
                .addParam("gid", config.getGameKey())
                .addParam("uid", getUid())
                .addParam("duration", duration + "")
                .addParam("version", "2")
                .addParam("sdk_version", AppContext.getVersion())
                .addParam("ptid", "2")
                .addParam("access_token", AppContext.getInstance().getUserInfo().accessToken)
                .executeAsyncAs(PopupConfig.class, new PayCallback<PopupConfig>() {
                    @Override
                    public void onResult(Result<PopupConfig> result) {
                        AntiPrefs.setInt(getUid(), 0);
                    }
                });
    }

    @Override
    public void onResult(Result<PopupConfig> result) {
        PopupConfig data = result.getData();
        if (data != null && !TextUtils.isEmpty(data.token)) {
            int offset = AntiPrefs.getInt(getUid());
            // Worked example: with no token yet, 120 elapsed and 60 stored, a duration of 180 is
            // reported.
            if (TextUtils.isEmpty(token) && offset > 0) {
                sendHeartbeatDuration(host.getElapsed() + offset);
            }
            token = data.token;
        }
        if (data != null && data.interval > 0 && data.interval != interval) {
            Logger.logError("interval update =%s", interval);
            interval = data.interval;
        }
        switch (result.getCode()) {
            case 200:
                host.showNotice();
                break;
            case 100:
                host.stop();
                host.showNotice();
                break;
            case 201:
                // This and the empty 203 reply below return early, skipping the reset of the
                // stored count at the end.
                if (data == null) {
                    host.showNotice();
                    return;
                }
                handleResult(data);
                break;
            case 202:
                if (data == null) {
                    host.showNotice();
                } else if (data.dialogPopup != null && data.dialogPopup.blocking) {
                    host.onDialogShow(data.dialogPopup, data.otherPopups);
                    host.stop();
                    dialogShowing = true;
                } else if (!sentOnce) {
                    if (data.offlinePopup != null && data.countdown != null) {
                        host.scheduleBubble(data.offlinePopup, data.otherPopups, data.countdown, data.timeRemaining);
                    }
                    handleResult(data);
                    sentOnce = true;
                }
                break;
            case 203:
                if (data == null) return;
                handleResult(data);
                host.cancelPendingBubble();
                break;
            case 402:
                token = "";
                break;
        }
        AntiPrefs.setInt(getUid(), 0);
    }
}
