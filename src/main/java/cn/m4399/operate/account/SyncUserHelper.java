/*
 * Synchronises a game user with the server. requestSyncGameUser posts the user's state and device
 * to the sync endpoint and parses the reply as UserInfo2. SyncUserDialog shows text that the
 * server sent in OauthModel.syncUiModel. Its positive button runs the sync and passes on the
 * result after closing the dialog. The close icon opens a confirmation: backing out there returns
 * to the sync dialog, while confirming reports success with the existing user and no sync request
 * is made.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class SyncUserHelper {

    public static final String SYNC_USER_URL = "https://sdk-gateway.example/openapiv2/oauth-syncGameUser.html";

    /**
     * Takes a raw PayCallback and passes it unchecked to requestSyncGameUser, so the callback
     * receives a Result whose data is a UserInfo2.
     */
    public static void syncGameUser(final UserInfo2 userInfo, final PayCallback callback) {
        requestSyncGameUser(userInfo, callback);
    }

    /**
     * The body holds only the user's state and the device. The callback is called once from the
     * async request, whatever the outcome.
     */
    public static void requestSyncGameUser(UserInfo2 userInfo, PayCallback<UserInfo2> callback) {
        final Map<String, String> options = new HashMap<>();
        options.put("state", userInfo.state);
        options.put("device", AppContext.getInstance().getDevice());
        RequestBuilder.post().setUrl(SYNC_USER_URL)
                .addBodyParams(options)
                .executeAsyncAs(UserInfo2.class, callback);
    }

    /**
     * Builds a new SyncUserDialog on each call; nothing is kept on the helper.
     */
    public void showSyncUserDialog(Activity activity, final OauthModel loginInfo, final PayCallback<UserInfo2> callback) {
        new SyncUserDialog(activity, loginInfo, callback).show();
    }

    /**
     * The OauthModel must carry syncUiModel, because both the button text and the content are read
     * from it.
     */
    public static class SyncUserDialog extends ActionDialog {

        public final OauthModel userInfo;
        public final PayCallback<UserInfo2> callback;

        public SyncUserDialog(Activity activity, OauthModel loginInfo,
                              PayCallback<UserInfo2> callback) {
            // The positive listener gets loginInfo and callback directly, because the fields below
            // cannot be assigned before super() returns.
            super(activity, new AbsDialog.DialogParams()
                    .setLayoutRes(ResUtils.getLayout("m4399_ope_sync_user_dialog"))
                    .setPositiveButton(Html.fromHtml(loginInfo.syncUiModel.buttonText),
                            new SyncConfirmListener(loginInfo, callback)));

            // Touching outside the dialog does not close it, so the user must use the sync button
            // or the close icon.
            setCanceledOnTouchOutside(false);
            this.userInfo = loginInfo;
            this.callback = callback;

            // showConfirmDialog later reads this through getOwnerActivity() to attach the
            // confirmation dialog.
            setOwnerActivity(activity);
        }

        @Override
        public void setupContent() {
            OauthModel.SyncUiModel detail = userInfo.syncUiModel;

            AlignTextView alignTv = (AlignTextView) findViewById(ResUtils.getId("m4399_ope_id_atv_title"));
            alignTv.setAlignedText(detail.title, ResUtils.getColor("m4399_ope_color_333333"), 6, 16);
            alignTv = (AlignTextView) findViewById(ResUtils.getId("m4399_ope_id_atv_content"));
            alignTv.setAlignedText(detail.content, ResUtils.getColor("m4399_ope_color_666666"), 3, 14);

            // Account and nickname arrive as HTML and are rendered through Html.fromHtml.
            setText(ResUtils.getId("m4399_ope_id_tv_account"), Html.fromHtml(detail.account));
            setText(ResUtils.getId("m4399_ope_id_tv_nick"), Html.fromHtml(detail.nickname));

            setOnClick(ResUtils.getId("m4399_ope_id_iv_close"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close icon does not dismiss this dialog itself; only the
                            // confirmation's confirm button does.
                            showConfirmDialog();
                        }
                    });
        }

        private void showConfirmDialog() {
            // The positive button is labelled as cancel and closes only the confirmation. The
            // negative button is labelled as confirm and ends the whole sync flow.
            new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogParams()
                    .setPositiveButton(ResUtils.getString("m4399_action_cancel"),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(ResUtils.getString("m4399_ope_confirm"),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The confirmation is closed first and then the outer sync
                                    // dialog, so both are gone before the callback runs.
                                    dialog.dismiss();
                                    dismiss();

                                    // Reports SUCCESS with the OauthModel's existing user,
                                    // unchanged, since no sync request is sent on this path.
                                    callback.onResult(new Result<>(Result.SUCCESS, userInfo.user));
                                }
                            }
                    )
                    .setTitleRes(ResUtils.getString("m4399_ope_account_sync_user_tip")))
                    .show();
        }

        /**
         * Built in the constructor's super() call, so it holds its own copies of the model and
         * callback instead of reading the dialog's fields.
         */
        static class SyncConfirmListener implements OnClickListener {
            private final OauthModel info;
            private final PayCallback callback;

            SyncConfirmListener(OauthModel info, PayCallback callback) {
                this.info = info;
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog stays open while the request runs and closes only when
                // SyncResultCallback receives the answer.
                syncGameUser(info.user, new SyncResultCallback(dialog));
            }

            private class SyncResultCallback implements PayCallback<UserInfo2> {
                private final DialogInterface dialogInterface;

                public SyncResultCallback(DialogInterface dialogInterface) {
                    this.dialogInterface = dialogInterface;
                }

                @Override
                public void onResult(Result<UserInfo2> result) {
                    // Dismisses before forwarding on both success and failure, so the caller never
                    // sees a sync dialog still on screen.
                    dialogInterface.dismiss();
                    callback.onResult(result);
                }
            }
        }
    }
}
