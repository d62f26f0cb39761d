/*
 * Rebuilds a full apk from the installed source apk and a downloaded patch on a background thread,
 * then starts the installer. doInBackground checks both inputs, prepares an empty output file
 * named after the patch and calls the native applyPatch. onPreExecute and onPostExecute report to
 * the optional UpgradeProgress on the main thread. On failure the partial output is deleted and
 * the failure code and message are forwarded.
 */
package cn.m4399.operate.upgrade;

import android.os.AsyncTask;

import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.DirUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.ResUtils;

import java.io.File;

public class TaskMerge extends AsyncTask<String, Void, Result<Void>> {

    /**
     * Set in doInBackground and read by onPostExecute, which AsyncTask runs after the background
     * work has finished.
     */
    public String mergedPath;
    public UpgradeProgress<Void> progress;

    public void setProgress(UpgradeProgress<Void> progress) {
        this.progress = progress;
    }

    @Override
    public void onPreExecute() {
        if (null != progress) {
            progress.onProgress(4L);
        }
    }

    @Override
    public void onPostExecute(Result<Void> result) {
        if (null != progress) {
            if (result.isSuccess()) {
                progress.onProgress(5L);
                // onFinished is called only if the installer cannot be launched; on success the
                // listener receives progress 5 and nothing more.
                boolean win = FileUtils.installApkFile(new File(mergedPath));
                if (!win) {
                    progress.onFinished(3, ResUtils.getString(ResUtils
                            .stringId("m4399_ope_upd_error_launch_apk_installer")), null);
                }
            } else {
                progress.onFinished(result.getCode(), result.getMessage(), null);
                // Remove the incomplete merged file.
                DirUtils.delete(mergedPath);
            }
        } else {
            Logger.warn("Patch merge finished, bug progress listener is null");
        }
    }

    @Override
    public Result<Void> doInBackground(String... pathInput) {
        // The source apk comes first and the patch second; UpgradeManager.install passes them in
        // this order.
        String srcApk = pathInput[0];
        String patch = pathInput[1];
        if (!DirUtils.exists(patch) || !DirUtils.exists(srcApk)) {
            return new Result<>(1, false,
                    ResUtils.stringId("m4399_ope_upd_error_file_access"));
        }

        // Strips the suffix to name the output, for example "/data/up/game.apk.patch" becomes
        // "/data/up/game.apk"; any older file at that path is deleted first.
        mergedPath = patch.replace(".patch", "");
        DirUtils.delete(mergedPath);
        if (!DirUtils.createFile(mergedPath)) {
            return new Result<>(1, false,
                    ResUtils.stringId("m4399_ope_upd_error_merge_io"));
        }
        DirUtils.makeAccessible(mergedPath);

        Logger.debug("%s, %s, %s", patch, srcApk, mergedPath);
        // Only a return of 0 counts as success; any other value gives code 2.
        int error = applyPatch(patch, srcApk, mergedPath);
        if (0 == error) {
            return Result.SUCCESS;
        }
        return new Result<>(2, false,
                ResUtils.stringId("m4399_ope_upd_error_merge_xdelta3"));
    }

    public static native int applyPatch(
            String patchFilePath, String srcApkFilePath, String mergedApkFilePath);
}
