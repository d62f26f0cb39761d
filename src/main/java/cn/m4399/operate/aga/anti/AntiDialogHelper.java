/*
 * Runs the real-name authentication dialogs that appear over an AgaDialog. requestSmrzWindow posts
 * the device, the user state and a key to the label index endpoint, and it forwards only code-200
 * responses; for other codes it shows a toast. checkAndShowAuth picks the manual-check dialog when
 * the response JSON type is 4 and the ID card dialog otherwise. While either dialog is open, it
 * sets an AppContext auth listener that dismisses it, and that listener is cleared on dismiss. Its
 * account entry calls switchAccountAndDismiss, which re-authenticates and notifies the global init
 * listener.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.AuthPageData;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig2;
import cn.m4399.operate.Result;
import cn.m4399.operate.AuthInfo;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

public class AntiDialogHelper {
    /**
     * Both requestLabelIndex and requestSmrzWindow post to this one endpoint; they differ only in
     * the key parameter and the response type.
     */
    public static final String labelIndexUrl = "https://api.operate.example/openapiv2/label-index.html";

    /**
     * Routes to the manual-check dialog; the Alt variant below routes to the ID card dialog. The
     * raw Result and PayCallback are passed on unchecked.
     */
    public static void showAuthDialog(final Activity activity, final AgaDialog dialog,
            Result result, final PayCallback closeCallback) {
        showLegacyDialog(activity, dialog, result, closeCallback);
    }

    public static void showAuthDialogAlt(final Activity activity, final AgaDialog dialog,
            Result result, final PayCallback closeCallback) {
        showSmrzDialog(activity, dialog, result, closeCallback);
    }

    /**
     * The page is parsed from the response JSON. The close callback dismisses both this dialog and
     * the AgaDialog, and IdCardAuthDialog calls it after a successful submission.
     */
    public static void showSmrzDialog(final Activity activity, final AgaDialog agaDialog,
            Result<AuthResponse> result, final PayCallback<Void> closeCallback) {
        AuthPageData authData = new AuthPageData();
        authData.parse(result.getData().getJson());

        final IdCardAuthDialog dialog = new IdCardAuthDialog(activity, authData);
        dialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        }).setAccountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiDialogHelper.switchAccount(activity, dialog, closeCallback);
            }
        }).setCloseCallback(new PayCallback<Void>() {

            @Override
            public void onResult(Result<Void> result) {
                dialog.dismiss();
                agaDialog.dismiss();
            }
        });

        // A successful authentication reported through AppContext closes this dialog and the
        // AgaDialog under it.
        AppContext.getInstance().setAuthListener(new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                dialog.dismiss();
                agaDialog.dismiss();
            }
        });
        dialog.show();
        // Clearing the listener on dismiss keeps a later auth result from acting on dialogs that
        // are already gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppContext.getInstance().setAuthListener(null);
            }
        });
    }

    /**
     * Close uses cancel(), so the cancel listener below shows the AgaDialog again;
     * checkAndShowAuth dismissed it before coming here. The auth-listener path uses dismiss() and
     * does not bring it back.
     */
    public static void showLegacyDialog(final Activity activity, final AgaDialog dialog,
            Result<AuthResponse> result, final PayCallback<Void> closeCallback) {
        PopupConfig2 popupConfig = new PopupConfig2();
        popupConfig.parse(result.getData().getJson());

        final ManualCheckDialog manualDialog = new ManualCheckDialog(activity, popupConfig, true);
        manualDialog
                .setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manualDialog.cancel();
                    }
                })
                .setAccountClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiDialogHelper.switchAccount(activity, manualDialog, closeCallback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface cancelledDialog) {
                        // An exception from showing the AgaDialog again is printed and swallowed,
                        // so the cancel path does not propagate it.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

        AppContext.getInstance().setAuthListener(new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                manualDialog.dismiss();
            }
        });
        manualDialog.show();

        manualDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppContext.getInstance().setAuthListener(null);
            }
        });
    }

    public static void switchAccount(Activity activity, DialogInterface dialog,
            PayCallback callback) {
        switchAccountAndDismiss(activity, dialog, callback);
    }

    public static void switchAccountAndDismiss(final Activity activity,
            final DialogInterface dialog, final PayCallback<Void> callback) {
        // Only a successful result does anything: the dialog is dismissed, the callback (if any)
        // gets SUCCESS, and the global init listener is told of the switch with false and the new
        // user. On failure the dialog stays open.
        AccountManager.authWithAgreement(activity, 21,
                new PayCallback<UserInfo2>() {

                    @Override
                    public void onResult(Result<UserInfo2> result) {
                        if (result.isSuccess()) {
                            dialog.dismiss();
                            if (callback != null)
                                callback.onResult(Result.SUCCESS);

                            OperateCenter.getInstance().getOnInitGloabListener()
                                    .onSwitchUserAccountFinished(
                                            false, result.getData().toUser());
                        }
                    }

                });
    }

    /**
     * A standalone ID card dialog with only a close listener. It has no close callback, so the
     * plain account section is used and a successful submission does not close it. It sets no auth
     * listener, and non-success results show nothing.
     */
    public static void showIdentityDialog(final Activity activity) {

        requestSmrzWindow(new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                if (result.isSuccess()) {
                    AuthPageData authData = new AuthPageData();
                    authData.parse(result.getData().getJson());

                    final IdCardAuthDialog dialog = new IdCardAuthDialog(activity, authData);
                    dialog.setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Unlike requestSmrzWindow, this forwards every result to the callback, whatever the code,
     * parsed as AuthInfo.
     */
    public static void requestLabelIndex(final PayCallback<AuthInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("key", "sdk_smrz_window_ok");

        RequestBuilder.post().setUrl(labelIndexUrl).addBodyParams(params).executeAsyncAs(
                AuthInfo.class, new PayCallback<AuthInfo>() {
                    @Override
                    public void onResult(Result<AuthInfo> result) {
                        callback.onResult(result);
                    }
                });
    }

    public static void checkAndShowAuth(final Activity activity, final AgaDialog agaDialog,
            final PayCallback<Void> closeCallback) {
        requestSmrzWindow(new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                if (result.isSuccess()) {

                    // For type 4, the AgaDialog is hidden and the manual-check dialog takes its
                    // place; cancelling that dialog restores the AgaDialog. For any other type,
                    // the ID card dialog opens on top, and the AgaDialog is dismissed together
                    // with it.
                    if (result.getData().getJson().optInt("type") == 4) {
                        agaDialog.dismiss();
                        showAuthDialog(activity, agaDialog, result, closeCallback);
                    } else {
                        showAuthDialogAlt(activity, agaDialog, result, closeCallback);
                    }
                }
            }
        });

    }

    public static void requestSmrzWindow(final PayCallback<AuthResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("key", "sdk_smrz_window_v2");

        RequestBuilder.post().setUrl(labelIndexUrl).addBodyParams(params).executeAsyncAs(
                AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // Non-200 responses never reach the callback; the user sees the server
                        // message as a toast instead.
                        if (result.getCode() == 200) {
                            callback.onResult(result);
                        } else {
                            ToastUtils.show(result.getMessage());
                        }
                    }
                });
    }

}
