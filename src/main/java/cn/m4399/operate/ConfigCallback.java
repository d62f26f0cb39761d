/*
 * Handles the reply to the asynchronous game-config request and decides how the caller hears about
 * it. A success stores the config on the loader and passes the result on. A network error opens a
 * confirm dialog: cancel forwards the failure, while retry dismisses the dialog and asks the
 * loader to request the config again with the same caller callback. Any other failure is sent as
 * an ErrorReport and then forwarded.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.util.Map;

class ConfigCallback implements PayCallback<ConfigResponse> {
    private final GameConfigLoader loader;
    private final PayCallback<ConfigResponse> callback;
    private final Activity activity;
    private final Map params;

    ConfigCallback(GameConfigLoader loader, PayCallback<ConfigResponse> callback, Activity activity, Map params) {
        this.loader = loader;
        this.callback = callback;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResult(final Result<ConfigResponse> result) {
        if (result.isSuccess()) {
            // The config is stored before the callback runs, so the caller can already read
            // loader.gameConfig inside its own onResult.
            loader.gameConfig = result.getData();

            callback.onResult(result);
        } else if (result.isNetworkError()) {
            new ConfirmDialog(activity,
                    new AbsDialog.DialogParams()
                            .setTitleRes(ResUtils.getStringId("m4399_ope_init_failure_dialog_title"))
                            .setNegativeButton(ResUtils.getStringId("m4399_action_cancel"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            callback.onResult(result);
                                        }
                                    })
                            .setPositiveButton(ResUtils.getStringId("m4399_ope_retry"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Retry builds a new request with a new
                                            // ConfigCallback, so this failed result is dropped and
                                            // the caller hears only the outcome of the next
                                            // attempt.
                                            loader.requestConfig(activity, callback);
                                        }
                                    })
            ).show();
        } else {
            // The report carries the same params map that the request sent, along with the
            // result's code and message; the result then reaches the caller unchanged.
            new ErrorReport()
                    .setAction("init.config").setParams(params).setStatusCode(result.getCode()).setErrorResponse(result.getMessage())
                    .report();
            callback.onResult(result);
        }
    }
}
