/*
 * Drives the floating button shown while a user is logged in, along with its red dot and the
 * prompt dialogs it pops up. The observable given to the constructor delivers UserInfo2 objects. A
 * non-empty uid builds a fresh FabController, and an empty one tears it down. The ping monitor
 * delivers Integer delays that are forwarded to the button. After creation, a chain of
 * asynchronous requests runs in order: the coupon status and coupon-delay check, then the red-dot
 * message check, then the notice check. Each callback shows a dialog or the red dot only if
 * popWindow still exists.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.support.network.Response;

import java.util.Observable;
import java.util.Observer;

public class PopWindowManager implements FabConfig.FabListener, Observer {

    /**
     * Set once the coupon-delay prompt has been shown, so later checks in the same login skip it;
     * update resets it for each new user.
     */
    public boolean prompted = false;
    /**
     * Despite its name, set when the unread-message prompt from checkFabPrompt has been shown,
     * which stops it from showing again in this login.
     */
    public boolean couponReceived = false;
    /**
     * Set while the user center is open from openUserCenter; showClockPrompt does nothing while it
     * is true.
     */
    public boolean suspended = false;

    /**
     * Null whenever no user is logged in, or when creation was disabled or failed; most callbacks
     * check this before touching it.
     */
    public FabController popWindow;

    public PopWindowManager(Observable observable) {
        observable.addObserver(this);
    }

    private AppContext getSession() {
        return AppContext.getInstance();
    }

    /**
     * checkNotice is called first in the callback, whatever the result, so the notice check runs
     * even when there is no button or the request failed.
     */
    private void checkFabPrompt() {
        new RedDotRequest()
                .request(new PayCallback<AuthResponse>() {

                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        checkNotice();
                        if (popWindow == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            final String id = result.getData().getJson().optString("id");
                            // A message id already marked read, or an earlier prompt in this
                            // login, falls back to just lighting the red dot when other unread
                            // messages exist.
                            if (!couponReceived && !new RedDotStore().isMessageRead(id)) {
                                popWindow.show(
                                        new FabConfig.DialogBuilder()
                                                .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_fab_msg_prompt")))
                                                .setCancelable(true)
                                                .setOutsideCancelable(true)
                                                .build(),
                                        new FabConfig.ClickListener() {
                                            @Override
                                            public void onAction() {
                                                ActionStats.record(3);
                                                showComplaintFor(id);
                                            }
                                        });
                                popWindow.showRedDot(true);
                                couponReceived = true;
                            } else if (new RedDotStore().hasUnreadMessage()) {
                                popWindow.showRedDot(true);
                            }
                        }
                    }
                });
    }

    /**
     * checkCouponReceive starts straight after the coupon request is sent without waiting for it,
     * so the two callbacks may arrive in either order.
     */
    private void requestCouponStatus() {
        new CouponRequest()
                .request(new PayCallback<Void>() {

                    @Override
                    public void onResult(Result<Void> result) {
                        if (popWindow == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            popWindow.showRedDot(true); // red dot
                        }
                    }
                });
        checkCouponReceive();
    }

    /**
     * Called only from createPopWindow right after popWindow is assigned, which is why it skips
     * the null checks.
     */
    private void showStatePrompts() {
        if (new RedDotStore().hasRedDot()) {
            popWindow.showRedDot(true);
        }
        if (new RedDotStore().shouldPromptClose()) {
            popWindow.show(
                    new FabConfig.DialogBuilder()
                            .setMessage(ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_prompt")))
                            .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_prompt_content")))
                            .build());
        }
    }

    /**
     * Fetches the complaint-list URL and opens it in a user-center HTML dialog. On success it
     * marks the message read and clears the red dot; on failure it only shows a network toast.
     */
    private void showComplaintFor(final String id) {
        new RedDotRequest()
                .requestUrl("complaintList", new PayCallback<AuthResponse>() {

                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        if (result.isSuccess()) {
                            UserCenterHtmlDialog ucDialog = new UserCenterHtmlDialog(getSession().getActivity(),
                                    ResUtils.getString(ResUtils.stringId("m4399_ope_uc_information_center")),
                                    result.getData().getJson().optString("url"));
                            ucDialog.show();
                            new RedDotStore().markVisited();
                            new RedDotStore().markMessageRead(id);
                            // deactivate red dot
                            if (popWindow != null) {
                                popWindow.showRedDot(false);
                            }
                        } else {
                            ToastUtils.show(ResUtils.stringId("m4399_ope_coupon_network_abnormal"));
                        }
                    }
                });
    }

    /**
     * Every path through the callback except the null-popWindow return ends in checkFabPrompt. A
     * missing, empty or non-200 response shows nothing and goes straight on.
     */
    private void checkCouponReceive() {
        AppContext.getInstance().getCouponDelayManager().check(new PayCallback<Response>() {

            @Override
            public void onResult(Result<Response> result) {
                if (result.getData() == null
                        || result.getData().getJson() == null
                        || result.getData().getJson().optInt("code", 0) != 200) {
                } else if (!prompted) {
                    // prompted is set before the null check, so a response that arrives after the
                    // button was destroyed still uses up this login's prompt.
                    prompted = true;
                    int time = getSession().getCouponDelayManager().getDelaySeconds();
                    if (popWindow == null) {
                        return;
                    }
                    // delay in seconds, shown in minutes, at least one minute
                    int min = time / 60 == 0 ? 1 : time / 60;
                    String prompt = time == 0
                            ? ResUtils.getString(ResUtils.stringId("m4399_ope_fab_delay_coupon_receive"))
                            : ResUtils.formatString(ResUtils.stringId("m4399_ope_fab_delay_prompt"), min);
                    popWindow.show(
                            new FabConfig.DialogBuilder()
                                    .setTitle(prompt)
                                    .setCancelable(true)
                                    .build(),
                            new FabConfig.ClickListener() {
                                @Override
                                public void onAction() {
                                    new CouponListDialog(getSession().getActivity(),
                                            AppContext.getInstance().getUserInfo().uid).show();
                                }
                            });
                }
                checkFabPrompt();
            }
        });
    }

    /**
     * The notice's "time" field serves as the read key. The dialog's button opens the notice "url"
     * in an ACTION_VIEW intent, but only if an activity is still available.
     */
    private void checkNotice() {
        new NoticeRequest().request(new PayCallback<AuthResponse>() {

            @Override
            public void onResult(Result<AuthResponse> result) {
                if (!result.isSuccess()) {
                    return;
                }
                final AuthResponse response = result.getData();
                boolean noticeRead = new RedDotStore().isNoticeRead(response.getJson().optString("time"));
                if (popWindow == null || noticeRead) {
                    return;
                }
                popWindow.show(new FabConfig.DialogBuilder()
                                .setMessage(response.getJson().optString("title"))
                                .setTitle(response.getJson().optString("content"))
                                .setCancelable(true)
                                .setOutsideCancelable(true)
                                .build(),
                        new FabConfig.ClickListener() {
                            @Override
                            public void onAction() {
                                ActionStats.record(4);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(response.getJson().optString("url")));
                                Activity activity = getSession().getActivity();
                                if (activity != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Assumes popWindow is non-null; both callers reach it from the button's own callback or while
     * it is open.
     */
    private void showUserCenterDialog() {
        //record extend function fab is click
        ActionStats.record(5);
        popWindow.showRedDot(false);
        new UserCenterDialog(AppContext.getInstance().getActivity(),
                AppContext.getInstance().getPopwindowConfig().userCenterUrl).show();
    }

    /**
     * Does nothing when game assist is disabled in the pop-window config. Any existing button is
     * closed and replaced, but it keeps its callback and this manager stays registered on the ping
     * monitor.
     */
    private void createPopWindow() {
        if (!AppContext.getInstance().getPopwindowConfig().gameAssistEnabled) {
            return;
        }
        // only destroy, no observer removal
        if (popWindow != null) {
            popWindow.close();
        }
        try {
            // Registers for Integer delays that update forwards to the button;
            // java.util.Observable does not add the same observer twice.
            getSession().getSessionManager().getPingMonitor().addObserver(this);
            FabConfig.FabOptions fabOptions = FabConfig.createViewBuilder(
                    getSession().getActivity())
                    .setSize(ResUtils.dp(48), ResUtils.dp(48))
                    .setOffset(OperateCenter.getInstance().getConfig().getPopWinPosition().ordinal())
                    .setGravity(OperateCenter.getInstance().getConfig().getPopLogoStyle().ordinal());
            popWindow = new FabController(fabOptions);
            popWindow.open();

            // The callback is set after open, so onResult only fires for the fully built button.
            popWindow.setCallback(this);

            // prompt info
            showStatePrompts();

            // request server to red notice
            requestCouponStatus();
        } catch (Exception e) {
            // Any failure while building leaves popWindow as whatever was assigned before the
            // exception, and the error is reported rather than rethrown.
            new ErrorReport()
                    .setAction("operate.popwindow.create")
                    .setErrorResponse(e)
                    .report();
            e.printStackTrace();
        }
    }

    /**
     * Stops ping updates first and then closes and detaches the button. Setting popWindow to null
     * is what makes every pending async callback skip its UI work.
     */
    private void destroyPopWindow() {
        if (popWindow == null) {
            return;
        }
        getSession().getSessionManager().getPingMonitor().deleteObserver(this);
        popWindow.close();
        popWindow.setCallback(null);
        popWindow = null;
    }

    /**
     * Like dismissPopWindow, this dereferences popWindow directly, so callers must only use it
     * while a user is logged in.
     */
    public void showPopWindow() {
        popWindow.show();
    }

    public void openUserCenter() {
        suspended = true;
        showUserCenterDialog();
    }

    public void dismissPopWindow() {
        popWindow.hide();
    }

    /**
     * Returns (0, 0) when there is no button.
     */
    public Pair<Integer, Integer> getPopSize() {
        return popWindow != null ? popWindow.getPosition() : new Pair<>(0, 0);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Creation happens before the flags reset, so prompts begun synchronously inside
        // createPopWindow still see the previous user's flags.
        if (arg instanceof UserInfo2) {
            if (EmptyChecker.isNotEmpty(((UserInfo2) arg).uid)) {
                createPopWindow();
                prompted = false;
                couponReceived = false;

            } else {
                destroyPopWindow();
            }
        } else if (arg instanceof Integer && popWindow != null) {
            popWindow.updateDelay((Integer) arg);
        }
    }

    /**
     * A successful button action only warns when touch is locked. A failed one clears suspended,
     * records a visit and opens the user center.
     */
    @Override
    public void onResult(boolean success) {
        if (success) {
            if (new RedDotStore().isTouchLocked()) {
                ToastUtils.show(ResUtils.stringId("m4399_ope_fab_lock_touch_prompt"));
            }
        } else {
            suspended = false;
            new RedDotStore().markVisited();
            showUserCenterDialog();
        }
    }

    /**
     * When the clock prompt is due, the button is first expanded if changed is true. Otherwise the
     * unread-message check runs instead, which in turn triggers checkNotice.
     */
    public void showClockPrompt(boolean changed) {
        if (popWindow == null || suspended) {
            return;
        }
        if (new RedDotStore().shouldPromptClock(true)) {
            if (changed) {
                popWindow.expand();
            }
            popWindow.show(
                    new FabConfig.DialogBuilder()
                            .setMessage(ResUtils.getString(ResUtils.stringId("m4399_ope_fab_clock_prompt")))
                            .setTitle(ResUtils.getString(ResUtils.stringId("m4399_ope_fab_clock_prompt_content")))
                            .build());
        } else {
            checkFabPrompt();
        }
    }
}
