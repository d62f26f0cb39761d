/*
 * Runs on a background thread, posting each crash file in the directory to the report address. It
 * returns how many files were both sent and deleted.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import java.io.File;

import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

/**
 * Uploads the crash files CrashReporter wrote: execute(crashDir, reportUrl). Each file's text is
 * posted as "content"; a file the server took is deleted.
 */
public class CrashUploadTask extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... args) {
        File[] files = new File(args[0]).listFiles();
        int sent = 0;
        // A directory that is missing or cannot be listed gives a null listing, so nothing is
        // sent.
        if (files == null) {
            return sent;
        }
        for (File file : files) {
            if (!file.getName().endsWith(CrashReporter.CRASH_SUFFIX)) {
                continue;
            }
            Response response = RequestBuilder.post().setUrl(args[1])
                    .addBodyParam("content", DirUtils.readText(file.getAbsolutePath()))
                    .execute();
            // A status code of 0 counts as taken. A file that failed to send or to delete stays
            // for a later run.
            if (response.getStatusCode() == 0 && DirUtils.delete(file.getAbsolutePath())) {
                sent++;
            }
        }
        return sent;
    }
}
