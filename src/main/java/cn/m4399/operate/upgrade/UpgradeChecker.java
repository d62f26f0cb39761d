/*
 * Asks the upgrade endpoint whether a newer build exists and returns the answer as an UpgradeModel
 * wrapped in a Result. requestUpgradeSync posts the device, the version code and the installed
 * apk's md5. On success it lets the model settle its download directory. requestUpgrade posts
 * without the md5 and hands only codes 10501 and 200 to its callback. Any other code opens a
 * confirm dialog whose Retry button calls requestUpgrade again with the same callback, so the
 * cycle repeats until one of those two codes arrives or the user closes the dialog.
 */
package cn.m4399.operate.upgrade;

import android.content.DialogInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The checker to request upgrade info.
 */
public class UpgradeChecker {
    public static final String CHECK_UPGRADE_URL
            = "https://api.example/openapiv2/check-upgrade.html";

    /**
     * Request upgrade info synchronously, reporting the md5 of the installed apk.
     */
    public static Result<UpgradeModel> requestUpgradeSync(String sourceDir,
                                                          String sourceMd5,
                                                          String targetDir) {
        // Three form fields are posted; sourceMd5 goes out as md5File, the one field the
        // asynchronous request leaves out.
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("versioncode", String.valueOf(FileUtils.getAppVersionCode()));
        params.put("md5File", sourceMd5);

        // Runs synchronously, so the calling thread waits for the whole network round trip and the
        // parse through UpgradeModel.
        Result<UpgradeModel> ret = RequestBuilder.post()
                .setUrl(CHECK_UPGRADE_URL)
                .addBodyParams(params)
                .executeAs(UpgradeModel.class);
        UpgradeModel data;
        // On failure a fresh, empty model is used so the code and message set below still have an
        // object to land on; no source data or download directory is prepared for it.
        if (!ret.isSuccess()) {
            // Something terrible happened
            data = new UpgradeModel();

        } else {
            // Now everything is fine
            data = ret.getData();
            // Only a successful answer gets the source location and md5, and prepareDownloadDir
            // then picks apk or patch and deletes stale files under targetDir.
            data.setSourceDir(sourceDir)
                    .setSourceMd5(sourceMd5)
                    .prepareDownloadDir(targetDir);
        }
        // The request's code and message are copied onto the model itself, so callers can read the
        // status from the data as well as from the Result.
        return new Result<>(ret, data.setCode(ret.getCode())
                .setMessage(ret.getMessage()));
    }

    /**
     * Request upgrade asynchronously, without reporting the md5 of the installed apk.
     *
     * @param callback Receives the upgrade info
     */
    public void requestUpgrade(final PayCallback<UpgradeModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("versioncode", String.valueOf(FileUtils.getAppVersionCode()));

        RequestBuilder.post()
                .setUrl(CHECK_UPGRADE_URL)
                .addBodyParams(params)
                .executeAsyncAs(UpgradeModel.class,
                        new PayCallback<UpgradeModel>() {
                            @Override
                            public void onResult(Result<UpgradeModel> result) {
                                // Only 10501 and 200 reach the caller. For 10501 isSuccess may be
                                // false, and then an empty model carries the code and message.
                                switch (result.getCode()) {
                                    case 10501:
                                    case 200:
                                        UpgradeModel data = result.isSuccess()
                                                ? result.getData()
                                                : new UpgradeModel();
                                        callback.onResult(new Result<>(result,
                                                data.setCode(result.getCode())
                                                        .setMessage(result.getMessage())
                                        ));
                                        break;

                                    // Every other code shows the retry dialog instead of calling
                                    // back, with the server message as the dialog's body.
                                    default:
                                        checkUpgradeWithRetry(result.getMessage(),
                                                callback);
                                }
                            }
                        });
    }

    private void checkUpgradeWithRetry(String message,
                                       final PayCallback<UpgradeModel> callback) {
        // The dialog is attached to the activity AppContext currently holds.
        ConfirmDialog checkUpgradeProgressDlg = new ConfirmDialog(
                AppContext.getInstance().getActivity(),
                new AbsDialog.DialogParams()
                        .setTitleRes(ResUtils.stringId("m4399_ope_upd_check_error"))
                        .setNegativeButton(
                                ResUtils.stringId("m4399_action_close"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Close only dismisses, so the callback is never invoked
                                        // on this path.
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .setPositiveButton(ResUtils.stringId("m4399_action_retry"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Dismiss first, then issue a fresh asynchronous request;
                                        // if it fails again, a new dialog is opened the same way.
                                        dialog.dismiss();
                                        requestUpgrade(callback);
                                    }
                                }),
                message);

        checkUpgradeProgressDlg.show();
    }
}
