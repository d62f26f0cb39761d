/*
 * start may run on any thread: it formats the offer text and posts a ConfirmDialog to the UI
 * thread. Confirming starts a background thread for download, which streams the file to the cache
 * and updates one notification as bytes arrive. It then checks the hash with md5, announces the
 * result and may launch the installer through a FileProvider uri. A download or hash failure is
 * logged and shown in the notification, and then no installer starts.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.synono.sdk.openapi.base.open.bean.UpgradeInfo;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Does what an upgrade info asks: offers the new version (a forced one cannot be put off), downloads
 * the APK with a progress notification, checks its MD5 and starts the installer.
 */
class AppUpgrader {
    /**
     * One fixed id, so each progress, failure and done notice replaces the same notification
     * instead of stacking.
     */
    static final int NOTIFICATION_ID = 0x4a59;

    static void start(Activity activity, UpgradeInfo info) {
        // The summary gets the version name and the size divided by 1024 as a float (3145728
        // becomes 3072.0); the upgrade text follows on a new line.
        String msg = String.format(ResourcesUtils.getStringFromResources(activity, "jy_sdk_upgrade_summary"),
                info.getVersionName(), info.getFileSize() / 1024f) + "\n" + info.getUpgradeContent();
        activity.runOnUiThread(() -> {
            // A forced upgrade hides the later button, leaving confirm as the only choice; the
            // download thread then works with the application context.
            ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                    .setTitle(info.getTitle())
                    .setMsg(msg)
                    .setCancelText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_upgrade_later"))
                    .setConfirmText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_upgrade_now"))
                    .setCancelButtonVisible(info.isForcedUpgrade() ? View.GONE : View.VISIBLE)
                    .setConfirmClick(v -> new Thread(() -> download(activity.getApplicationContext(), info)).start())
                    .build();
            dialog.show();
        });
    }

    static void download(Context context, UpgradeInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "jy_sdk_upgrade")
                .setSmallIcon(info.getIconId())
                .setContentTitle(info.getTitle())
                .setOnlyAlertOnce(true);
        // External cache comes first and the internal cache is used when it is unavailable. The
        // name holds the package and version, so a second download of the same version overwrites
        // the first.
        File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "upgrade/" + context.getPackageName() + "-" + info.getVersionName() + ".apk");
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(info.getDownloadURL()).openConnection();
            // getContentLength gives -1 when the length is unknown; total is then not positive and
            // no progress shows, but the download still runs.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (info.isShowNotification() && total > 0) {
                        // done times 100 is computed as a long before dividing, so large files do
                        // not overflow; done 1500000 of total 6000000 gives 25.
                        manager.notify(NOTIFICATION_ID, notification.setProgress(100, (int) (done * 100 / total), false).build());
                    }
                }
            }
            // The check is skipped when no hash is given. On a mismatch the file is deleted and
            // the exception reaches the catch below like any network failure.
            if (!TextUtils.isEmpty(info.getApkFileMD5()) && !info.getApkFileMD5().equalsIgnoreCase(md5(apk))) {
                apk.delete();
                throw new IllegalStateException("md5 mismatch");
            }
        } catch (Exception e) {
            LogUtils.e("升级包下载失败：" + e);
            if (info.isShowNotification()) {
                // A progress of 0 of 0, not indeterminate, removes the bar before the failure text
                // shows.
                manager.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false)
                        .setContentText(ResourcesUtils.getStringFromResources(context, "jy_sdk_upgrade_failed")).build());
            }
            return;
        }
        // getUriForFile throws unless the app declares a FileProvider with this authority whose
        // paths cover the cache file; the read grant lets the installer open it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".jysdk.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (info.isShowNotification()) {
            manager.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false)
                    .setContentText(ResourcesUtils.getStringFromResources(context, "jy_sdk_upgrade_downloaded")).build());
        }
        // Without auto install, the downloaded notice is the only result; with it, the installer
        // starts on the UI thread.
        if (info.isAutoInstallApk()) {
            Run.onUiAsync(() -> context.startActivity(install));
        }
    }

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff makes each byte unsigned, so -1 prints as ff and 10 as 0a; the
            // lower-case result is compared ignoring case.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
