/*
 * Asks, off the main thread, whether an upgrade exists for the running app. doInBackground finds
 * the installed apk, hashes it with MD5, picks a download directory and passes all three to
 * UpgradeChecker.requestUpgradeSync. The result goes unchanged to the UpgradeProgress in
 * onPostExecute, and onStart is called before the background work begins.
 */
package cn.m4399.operate.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.DirUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.Result;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.ResUtils;

import java.io.File;

public class UpgradeCheckTask extends AsyncTask<Void, Void, Result<UpgradeModel>> {

    public final UpgradeProgress<UpgradeInfo> callback;

    public UpgradeCheckTask(UpgradeProgress<UpgradeInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        callback.onStart();
    }

    @Override
    public void onPostExecute(Result<UpgradeModel> data) {
        callback.onFinished(data.getCode(), data.getMessage(), data.getData());
    }

    @Override
    public Result<UpgradeModel> doInBackground(Void... voids) {
        String srcApkPath = getSourceDir();
        if (null == srcApkPath) {
            // Without the installed apk path neither its MD5 nor a download directory can be
            // worked out, so the check stops with code 3.
            return new Result<>(3, false, ResUtils.stringId("m4399_ope_upd_check_source_error"));
        }

        String dir = chooseDownloadDir(srcApkPath);
        return UpgradeChecker.requestUpgradeSync(srcApkPath, Md5Utils.getFileMd5(new File(srcApkPath)), dir);
    }

    private String getSourceDir() {
        ApplicationInfo info = FileUtils.getAppInfo();
        if (null != info) {
            return info.sourceDir;
        }
        return null;
    }

    private String chooseDownloadDir(String apkPath) {
        String leafName = SdkContext.getOptions().sdkName;

        Context context = SdkContext.getAppContext();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (null != externalFilesDir && externalFilesDir.exists()) {
                StatFs storageInfo = new StatFs(externalFilesDir.getPath());
                // fileSize is in whole megabytes, and blockSize in KiB times availableBlocks in
                // units of 1024 blocks also gives megabytes. Example: 4096-byte blocks give 4 and
                // 2,097,152 free blocks give 2048, so 8192 MB are free, while a 100 MB apk needs
                // more than 150. Fewer than 1024 free blocks round down to 0 and force the cache
                // fallback.
                long fileSize = new File(apkPath).length() >> 20;
                int blockSize = storageInfo.getBlockSize() >> 10;
                int availableBlocks = storageInfo.getAvailableBlocks() >> 10;
                // Require free space of more than 1.5 times the source apk size.
                if (availableBlocks * blockSize > fileSize * 1.5) {
                    return externalFilesDir.getAbsolutePath() + File.separator + leafName;
                }
            }
        }
        // Otherwise fall back to the internal cache directory.
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + leafName;

        DirUtils.createDir(cachePath);
        DirUtils.makeAccessible(cachePath);

        return cachePath;
    }
}
