/*
 * Static entry points for the upgrade flow: check for an upgrade, download its file, install it
 * and show the dialog. checkUpgrade runs UpgradeCheckTask, and check asks UpgradeChecker
 * asynchronously through a PayCallback. download fetches either the patch or the full apk into the
 * model's temp file and marks it ready on success. install then launches the installer on a ready
 * apk, or first merges a ready patch through TaskMerge. All progress and results go to the
 * caller's UpgradeProgress, and local failures here are reported as code 3 with a message string.
 */
package cn.m4399.operate.upgrade;

import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.DirUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.DownloadListener;
import cn.m4399.operate.Result;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.DownloadTask;

import java.io.File;

/**
 * This class encapsulates the common methods of upgrade.
 */
public class UpgradeManager {

    public static final float MEGABYTE = 1024f * 1024;

    public static void checkUpgrade(UpgradeProgress<UpgradeInfo> progress) {
        // The thread pool executor lets the check run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new UpgradeCheckTask(progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void check(PayCallback<UpgradeModel> callback) {
        new UpgradeChecker().requestUpgrade(callback);
    }

    /**
     * Download the patch file if the <code>upgrade</code> info offers one, otherwise the apk,
     * into the temp file of the upgrade.
     *
     * @param info     Upgrade info
     * @param progress The progress callback
     */
    public static void download(UpgradeModel info, UpgradeProgress<Void> progress) {
        // Final copies so that the anonymous listener below can capture them.
        final UpgradeModel upgrade = info;
        final UpgradeProgress<Void> progressListener = progress;
        String targetPath = upgrade.tempFilePath;
        AsyncTask<String, Long, Result<Void>> task = new DownloadTask(new DownloadListener<Void>() {
            @Override
            public void onProgress(long... values) {
                progressListener.onProgress(values);
            }

            @Override
            public void onFinished(Result<Void> result) {
                int code = result.getCode();
                progressListener.onFinished(code, result.getMessage(), result.getData());
                // Only codes 0 and -1 mark the downloaded file as ready in the model; any other
                // code leaves the model as it was.
                if (code == 0
                        || code == -1) {
                    upgrade.markLocalFileReady();
                }
            }

            @Override
            public void onStart() {
                progressListener.onStart();
            }
        });
        // The target file must exist before the task starts; if it cannot be created, nothing is
        // downloaded and the listener gets code 3.
        if (DirUtils.createFile(targetPath)) {
            DirUtils.makeAccessible(targetPath);
            // The task takes the URL, the target path and the expected MD5, all taken from the
            // patch fields or all from the apk fields to match the chosen kind.
            if (upgrade.isPatchUpgrade()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upgrade.patchUrl,
                        targetPath, upgrade.patchMd5);
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upgrade.apkUrl,
                        targetPath, upgrade.apkMd5);
            }
        } else {
            progressListener.onFinished(3,
                    ResUtils.getString(ResUtils.stringId("m4399_download_error_io")), null);
        }
    }

    /**
     * Do the next step for the upgrade information <code>upgrade</code>.
     *
     * Launch the installer if the apk file has been downloaded. A downloaded patch file
     * is merged with the source apk file first, see {@link TaskMerge}.
     *
     * @param info     Upgrade info
     * @param progress The progress callback
     */
    public static void install(UpgradeModel info, UpgradeProgress<Void> progress) {
        final UpgradeModel upgrade = info;
        final UpgradeProgress<Void> progressListener = progress;
        // The apk branch is tried first, so a model that has both a local apk and a local patch
        // installs the apk without merging.
        if (upgrade.hasLocalApk()) {
            progressListener.onProgress(5L);
            boolean win = FileUtils.installApkFile(new File(upgrade.tempFilePath));
            if (!win) {
                progressListener.onFinished(3,
                        ResUtils.getString(ResUtils.stringId("m4399_ope_upd_error_launch_apk_installer")), null);
            }
        } else if (upgrade.hasLocalPatch()) {
            TaskMerge merge = new TaskMerge();
            merge.setProgress(new UpgradeProgress<Void>() {
                @Override
                public void onStart() {
                    progressListener.onStart();
                }

                @Override
                public void onFinished(int statusCode, String message, Void data) {
                    progressListener.onFinished(statusCode, message, null);
                }

                @Override
                public void onProgress(long... values) {
                    progressListener.onProgress(values);
                    // Progress 5 means the merged apk is ready.
                    if (values[0] == 5L) {
                        // TaskMerge reports 5 just before it launches the installer, so the model
                        // is updated before installation starts.
                        upgrade.prepareApkFile();
                    }
                }
            });
            // Source apk first, then the patch, the order in which TaskMerge.doInBackground reads
            // them.
            merge.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    upgrade.getSourceDir(), upgrade.tempFilePath);
        } else {
            progressListener.onFinished(3,
                    ResUtils.getString(ResUtils.stringId("m4399_ope_upd_error_no_file")), null);
        }
    }

    /**
     * Show the upgrade dialog.
     *
     * @param upgrade  upgrade info
     * @param listener The on dismiss listener of dialog.
     */
    public static void showDialog(
            UpgradeModel upgrade, DialogInterface.OnDismissListener listener) {
        UpgradeDialog dialog = new UpgradeDialog(AppContext.getInstance().getActivity(), upgrade);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
