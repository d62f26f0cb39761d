/*
 * Turns a URL into a file under the download directory set by init, then runs a DownloadTask. When
 * that task succeeds and the file name ends in .apk, the file goes to FileUtils.installApkFile.
 * init must run first, or download only logs and returns. findTask and handleTask wrap the same
 * path for callers that also know the app's package name.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Downloads files the web views link to (it is their DownloadListener) (apks) into the SDK's download directory, then hands
 * an apk to the installer.
 */
public class DownloadManager implements android.webkit.DownloadListener {
    /**
     * Null until init receives a non-null context; shared by every instance.
     */
    private static File downloadDir;

    /** Sets the download directory under the app's cache directory. */
    public static void init(Context context) {
        if (context != null) {
            downloadDir = new File(context.getCacheDir(), "download");
        }
    }

    /** A web view's download link: the file is fetched like any other. */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The user agent, disposition, mime type and length are ignored; the file name comes from
        // the URL alone.
        download(url);
    }

    public void download(String url) {
        if (downloadDir == null || !DirUtils.ensureDir(downloadDir.getAbsolutePath())) {
            Logger.logError("download directory not ready: %s", downloadDir);
            return;
        }
        final File target = targetFile(url);
        // The task runs on AsyncTask's thread pool, so several downloads can proceed at once
        // instead of queuing on the serial executor.
        new DownloadTask(new DownloadListener<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... values) {
            }

            @Override
            public void onFinished(Result<Void> result) {
                // A success with any other extension ends silently.
                if (result.isSuccess() && target.getName().endsWith(".apk")) {
                    FileUtils.installApkFile(target);
                } else if (!result.isSuccess()) {
                    Logger.logError("download failed: %s", result.getMessage());
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, target.getAbsolutePath());
    }

    /** The download of url for the app packageName, with its status (DownloadTask.getStatus). */
    public static DownloadTask findTask(String url, String packageName) {
        return new DownloadTask(url, packageName, targetFile(url).getAbsolutePath());
    }

    /** The file url is saved to: its last path segment's name inside the download directory. */
    private static File targetFile(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // getName drops everything before the last separator in the decoded segment. URLs
            // ending in the same name share one file: a path ending in /files/game.apk saves as
            // download/game.apk.
            name = new File(name).getName();
        }
        return new File(downloadDir, name == null || name.isEmpty() || name.equals(".") || name.equals("..") ? "download" : name);
    }

    public void download(String url, String packageName) {
        handleTask(findTask(url, packageName));
    }

    /** A download asked for again: started (subclasses look at its status first). */
    public void handleTask(DownloadTask task) {
        task.start();
    }
}
