/*
 * Shows the play-time control popups on the current activity (choice dialogs, text and image
 * dialogs, and a floating bubble) and sends every button's func string through one dispatcher.
 * Each show method that goes through prepareDialog first dismisses the dialog held in
 * currentDialog and then records the new one there, so hideBubble can close it later. Button
 * handlers pass the dialog they sit in and an optional second dialog. The dispatcher then either
 * returns to that second dialog, opens a follow-up popup looked up by id in the extra map,
 * switches account, logs out, re-runs the check or ends the process. A shared touch listener opens
 * the user center when a touch lands near the floating icon.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.AuthDialogData;
import cn.m4399.operate.AuthPageData;
import cn.m4399.operate.Announcement;
import cn.m4399.operate.ButtonInfo;
import cn.m4399.operate.DialogPopupConfig;
import cn.m4399.operate.Link;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.PopupConfig2;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.component.FloatBanner;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;

import java.util.Map;

public class AntiDialogs {
    /**
     * Receives applyPolicy(extra) after a successful re-check from the "exit_popup" action.
     */
    public final AntiEventListener host;

    /**
     * Last dialog shown by showAgaDialog, showTextDialog or showImageDialog. The tip dialog built
     * inside showEntry is not stored here.
     */
    public Dialog currentDialog;
    /**
     * Hit-box size in pixels for the floating icon. It stays 0 until the first prepareDialog, and
     * while it is 0 no touch can fall inside the box.
     */
    public int iconSize;
    /**
     * The field is read when the bubble's listeners run, not when they are created.
     */
    public FloatBanner bubble;

    public AntiDialogs(AntiEventListener host) {
        this.host = host;
    }

    /**
     * iconSize is computed once from 100dp, so a density of 2.0 gives 200 px. The tracked dialog
     * is dismissed so the next one does not stack on top of it.
     */
    private void prepareDialog(Activity activity) {
        if (iconSize <= 0) {
            iconSize = (int) TypedValue.applyDimension(TypedValue.
                    COMPLEX_UNIT_DIP, 100.f,
                    activity.getResources().getDisplayMetrics());
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    public void showAgaDialog(final DialogPopupConfig data, final Map<String, Object> extra) {
        final Activity activity = AppContext.getInstance().getActivity();
        Logger.logError("showDialogInUI->%s", data);
        // Nothing is shown or broadcast when the current activity is not active.
        if (!ActivityUtils.isActive(activity)) {
            Logger.logObject("activity is null or isFinishing");
            return;
        }
        prepareDialog(activity);
        // Asks any receiver registered for the close action to close before the new dialog
        // appears.
        sendCloseBroadcast(activity);
        AbsDialog dialog = new AgaDialog(activity, data, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the dialog body opens its link rather than running a button action.
                openRouter(activity, data.link);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No second dialog is passed, so "pop_back" here only dismisses this dialog.
                handleAction((AgaDialog) dialog, null, data.negativeButton(), extra);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleAction((AgaDialog) dialog, null, data.positiveButton(), extra);
            }
        }).setTouchListener(touchListener);

        // Recorded before show so that a later prepareDialog or hideBubble can dismiss it.
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * Both dialogs are dismissed and the global listener is told of the new user only on success.
     * On failure the dialogs stay open.
     */
    private void switchAccount(final Dialog dialog, final Dialog other) {
        AccountManager.authWithAgreement(AppContext.getInstance().getActivity(),
                23,
                new PayCallback<UserInfo2>() {
                    @Override
                    public void onResult(Result<UserInfo2> result) {
                        if (result.isSuccess()) {
                            dismissDialogs(dialog, other);
                            OperateCenter.getInstance()
                                    .getOnInitGloabListener()
                                    .onSwitchUserAccountFinished(false, result.getData().getUser());
                        }
                    }
                });
    }

    private void sendCloseBroadcast(Activity activity) {
        activity.sendBroadcast(new Intent(CloseDialog.closeAction));
    }

    /**
     * other is the dialog to return to on pop_back and to dismiss together with this one. The
     * buttons pass the dialog they belong to.
     */
    public void showTextDialog(final AuthPageData info, final Map<String, Object> extra, final Dialog other) {
        Activity activity = AppContext.getInstance().getActivity();
        if (ActivityUtils.isActive(activity)) {
            prepareDialog(activity);
            // The listeners are created before the dialog exists, so this one-slot array lets them
            // reach it once it is assigned below.
            final Dialog[] self = new Dialog[1];
            AbsDialog dialog = new IdCardAuthDialog(activity, info)
                    .setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(self[0], other, info.closeButton, extra);
                        }
                    })
                    .setAccountClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(self[0], other, info.accountButton, extra);
                        }
                    })
                    .setTouchListener(touchListener);
            self[0] = dialog;
            currentDialog = dialog;
            dialog.show();
        }
    }

    /**
     * Follows the same pattern as showTextDialog, with the switch-account button wired to
     * info.switchAccountButton.
     */
    public void showImageDialog(final PopupConfig2 info, final Map<String, Object> extra, final Dialog other) {
        Activity activity = AppContext.getInstance().getActivity();
        if (ActivityUtils.isActive(activity)) {
            prepareDialog(activity);
            final Dialog[] self = new Dialog[1];
            AbsDialog dialog = new ManualCheckDialog(activity, info, false)
                    .setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(self[0], other, info.closeButton, extra);
                        }
                    })
                    .setAccountClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAction(self[0], other, info.switchAccountButton, extra);
                        }
                    })
                    .setTouchListener(touchListener);
            self[0] = dialog;
            currentDialog = dialog;
            dialog.show();
        }
    }

    /**
     * Unlike the dialog methods, this does not check the activity or dismiss currentDialog. The
     * bubble's link callback first runs UrlJumpHandler and opens info.link only after that handler
     * reports back.
     */
    public void showBubble(final Announcement info, final Map<String, Object> extra) {
        Logger.logError("showBubbleInUI->%s", info);
        bubble = AntiBubbleBuilder.createAntiBubble(info, new PayCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                UrlJumpHandler.handleWithCallback(AppContext.getInstance().getActivity(), bubble,
                        result.getData(), new PayCallback<Void>() {
                            @Override
                            public void onResult(Result<Void> result) {
                                openRouter(AppContext.getInstance().getActivity(), info.link);
                            }
                        });
            }
        });
        final ButtonInfo buttonInfo = info.button;
        // A positive button is added only when its func is non-empty. info.button is dereferenced,
        // so it must be non-null.
        if (!TextUtils.isEmpty(buttonInfo.func)) {
            bubble.setPositiveText(Html.fromHtml(buttonInfo.name), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both dialogs are null, so "pop_back" does nothing here and the bubble is
                    // closed by the next line.
                    handleAction(null, null, buttonInfo, extra);
                    bubble.dismiss();
                }
            });
        }
        bubble.show(false);
    }

    /**
     * Both objects are dismissed but the fields keep their references. When the activity is not
     * active, nothing is dismissed.
     */
    public void hideBubble() {
        Activity activity = AppContext.getInstance().getActivity();
        if (!ActivityUtils.isActive(activity)) {
            return;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        if (bubble != null) {
            bubble.dismiss();
        }
    }

    /**
     * A Java switch on a String throws NullPointerException when info.func is null, and an unknown
     * func does nothing.
     */
    private void handleAction(Dialog dialog, Dialog second, ButtonInfo info, Map<String, Object> extra) {
        switch (info.func) {
            case "pop_back":
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (second != null) {
                    second.show();
                }
                break;
            case "new_popups":
                // The new popup is shown before this pair is dismissed, and it receives dialog as
                // its return target. A later "pop_back" from it can therefore show this dialog
                // again.
                showEntry(dialog, extra, info.popupId);
                dismissDialogs(dialog, second);
                break;
            case "switch_account":
                switchAccount(dialog, second);
                break;
            case "exit_game":
                OperateCenter.getInstance().logout();
                dismissDialogs(dialog, second);
                AppContext.getInstance().getAntiAddiction().destroy();
                break;
            case "exit_popup":
                // Re-runs the check. On failure or code 401, 402 or 403 only a toast is shown and
                // the dialogs stay open.
                AppContext.getInstance().getAntiAddiction().startWithActivity(AppContext.getInstance().getActivity(), false,
                        new PayCallback<PopupConfig>() {
                            @Override
                            public void onResult(Result<PopupConfig> result) {
                                int code = result.getCode();
                                if (!result.isSuccess() || code == 401 || code == 402 || code == 403) {
                                    ToastUtils.show(result.getMessage());
                                } else {
                                    host.applyPolicy(extra);
                                    dismissDialogs(dialog, second);
                                }
                            }
                        });
                break;
            // Stops the module, finishes the activity and then kills this process, so nothing
            // after this case runs.
            case "kill_process":
                AppContext.getInstance().getAntiAddiction().destroy();
                AppContext.getInstance().getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case "wssfxx":
                // Opens the identity dialog on top and leaves the current dialogs open.
                AntiDialogHelper.showIdentityDialog(AppContext.getInstance().getActivity());
                break;
        }
    }

    /**
     * Either argument may be null.
     */
    private void dismissDialogs(Dialog dialog, Dialog other) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (other != null) {
            other.dismiss();
        }
    }

    /**
     * key is the popupId of the pressed button. A null map or a missing key does nothing, and the
     * popup type is chosen by the runtime class of the stored value.
     */
    private void showEntry(final Dialog dialog, final Map<String, Object> extra, String key) {
        if (extra == null || !extra.containsKey(key)) {
            return;
        }
        Object value = extra.get(key);
        if (value instanceof AuthPageData) {
            // The origin dialog becomes the return target for "pop_back".
            showTextDialog((AuthPageData) value, extra, dialog);
        } else if (value instanceof Announcement) {
            showBubble((Announcement) value, extra);
        } else if (value instanceof AuthDialogData) {
            final AuthDialogData authDialogInfo = (AuthDialogData) value;
            // This tip dialog skips prepareDialog and is not stored in currentDialog, so the
            // origin dialog stays open until the caller dismisses it. Its buttons pass the origin
            // dialog as the second dialog.
            new AntiTipDialog(
                    AppContext.getInstance().getActivity(),
                    authDialogInfo,
                    new AbsDialog
                            .DialogParams()
                            .setLayoutRes(ResUtils.getLayout("m4399_ope_aga_visitor_dialog"))
                            .setWidthRes(ResUtils.getDimen("m4399_ope_dialog_width_big"))
                            .setNegativeButton(authDialogInfo.negativeText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    handleAction((AntiTipDialog) dialogInterface, dialog, authDialogInfo.negativeButton(), extra);
                                }
                            })
                            .setPositiveButton(authDialogInfo.positiveText(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    handleAction((AntiTipDialog) dialogInterface, dialog, authDialogInfo.positiveButton(), extra);
                                }
                            }))
                    .show();
        } else if (value instanceof DialogPopupConfig) {
            // showAgaDialog takes no return target, so "pop_back" from it cannot come back to the
            // origin dialog.
            showAgaDialog((DialogPopupConfig) value, extra);
        } else if (value instanceof PopupConfig2) {
            showImageDialog((PopupConfig2) value, extra, dialog);
        }
    }

    /**
     * Logs and returns when the activity is not active or the link is null.
     */
    private void openRouter(Activity activity, Link entity) {
        if (!ActivityUtils.isActive(activity)) {
            Logger.logError("WARNING:  error for activity is null");
            return;
        }
        if (entity == null) {
            Logger.logError("WARNING:  error for entity is null");
            return;
        }
        // The external router is used only when its action is available and routeId is non-zero.
        // Otherwise entity.url opens in a full-screen page hosted by OperateActivity.
        if (ActivityUtils.isActionAvailable(
                "com.m4399.gamecenter.action.ROUTER",
                "com.m4399.gamecenter") && entity.routeId != 0) {
            new ActionRouter()
                    .setRoute(entity.routeId, entity.routeData, "extra_main_anti")
                    .launch(activity);
        } else {
            HtmlFullScreenFragment54.newLauncher()
                    .setFragmentClass(BBSFragment.class)
                    .setEntryUrl(entity.url)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setTitle(entity.title)
                    .startInContainer(activity, OperateActivity.class);
        }
    }

    /**
     * popSize is read as the icon's screen origin, and a missing coordinate counts as 0.
     */
    public final TouchListener touchListener = new TouchListener() {
        @Override
        public void onTouch(MotionEvent rawEvent) {
            int rawX = (int) rawEvent.getRawX();
            int rawY = (int) rawEvent.getRawY();
            Pair<Integer, Integer> position = AppContext.getInstance().getFloatWindow().getPopSize();
            int startX = position.first == null ? 0 : position.first;
            int startY = position.second == null ? 0 : position.second;
            // An origin of (0, 0) is treated as having no icon to hit.
            if (startX == 0 && startY == 0) {
                return;
            }
            // Touch landed on or near the floating icon
            if (rawX > startX - iconSize / 3 &&
                    rawX < startX + iconSize &&
                    rawY > startY - iconSize / 3 &&
                    rawY < startY + iconSize) {
                AppContext.getInstance().getFloatWindow().openUserCenter();
            }
        }
    };
}
