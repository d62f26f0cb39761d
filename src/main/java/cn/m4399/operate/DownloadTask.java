/*
 * Runs one download as an AsyncTask. doInBackground streams the HTTP body to the target path,
 * publishing (bytes done, bytes total) after each chunk, and then checks the MD5 with Md5Utils.
 * The listener hears the start, the progress and the Result through AsyncTask's callbacks. The
 * second constructor only records a url, a package and a path. getDownloadStatus inspects those,
 * and start hands the url to a new DownloadManager, which derives its own target from the url and
 * runs a separate task.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file: execute(url, targetPath[, md5]). Result code 0 when the file is complete
 * (and matches the md5 when one is given), 2 on an md5 mismatch, 3 on a network or file error.
 */
public class DownloadTask extends AsyncTask<String, Long, Result<Void>> {
    private final DownloadListener<Void> listener;

    public DownloadTask(DownloadListener<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Result<Void> doInBackground(String... args) {
        String url = args[0];
        String target = args[1];
        // The third argument is optional; null or "" skips the check.
        String md5 = args.length > 2 ? args[2] : null;
        HttpURLConnection connection = null;
        boolean opened = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 answer returns before the target file is opened, so an existing file
                // is left as it was.
                return new Result<>(3, false, "HTTP " + status + ": " + url);
            }
            // getContentLength is -1 when the server sends no length, so progress reports can
            // carry a total of -1.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target, false)) {
                // Set only once both streams are open. An error before that point leaves any
                // existing file untouched; an error while copying deletes the partial file.
                opened = true;
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress(done, total);
                }
            }
        } catch (IOException e) {
            if (opened) {
                new java.io.File(target).delete();
            }
            return new Result<>(3, false, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after the streams are closed, so the whole file is hashed; a mismatch deletes the
        // file.
        if (md5 != null && !md5.isEmpty() && !Md5Utils.verifyFileMd5(target, md5)) {
            new java.io.File(target).delete();
            return new Result<>(2, false, "md5 mismatch: " + target);
        }
        return Result.SUCCESS;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (listener != null) {
            listener.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result<Void> result) {
        if (listener != null) {
            listener.onFinished(result);
        }
    }

    public String url;
    public String packageName;
    public String filePath;

    /** The download of url (for the app packageName) into filePath, started by start(). */
    public DownloadTask(String url, String packageName, String filePath) {
        this(null);
        this.url = url;
        this.packageName = packageName;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** 0 the app is installed, 8 its file is downloaded, 1 neither yet. */
    public int getDownloadStatus() {
        if (FileUtils.isPackageInstalled(packageName)) {
            return 0;
        }
        // For example, an app that is not installed but whose file is present gives 8.
        return new java.io.File(filePath).exists() ? 8 : 1;
    }

    public void start() {
        new DownloadManager().download(url);
    }
}
