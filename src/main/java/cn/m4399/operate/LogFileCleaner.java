package cn.m4399.operate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogFileCleaner {
    public File logDir = null;
    public LogSink uploader = null;

    public LogFileCleaner(String dirname, LogSink uploader) {
        logDir = new File(dirname);
        this.uploader = uploader;
    }

    public static void cleanLogs(LogFileCleaner logFileCleaner) throws JSONException {
        logFileCleaner.trimLogs();
    }

    private void startAsync() {
        new Thread(new LogCleanTask(this)).start();
    }

    public final synchronized void trimLogs() throws JSONException {
        /* 1. logDir is null, return.
         * 2. logDir is not exists, return.
         * 3. logDir is not a valid directory, return.
         * 4. logDir is empty, return. */
        if (logDir == null) {
            return;
        }
        if (!logDir.exists() || !logDir.isDirectory() || logDir.list().length == 0) {
            return;
        }
        List<String> filenames = new ArrayList<String>();
        for (String tmp : logDir.list()) {
            filenames.add(tmp);
        }
        // sort by file name (which is the log time).
        Collections.sort(filenames);

        // the newest log file, sent as an error report below.
        String last = filenames.get(filenames.size() - 1);
        // today's log file is never deleted.
        int todayIndex = filenames.size();
        Date date = java.util.Calendar.getInstance().getTime();
        String tmp = new SimpleDateFormat("").format(date) + ".log";
        if (last.equals(tmp)) {
            // there is no log file other than today's, do nothing more.
            if (filenames.size() < 2) {
                return;
            }
            todayIndex -= 1;
            last = filenames.get(filenames.size() - 2);
        }

        // keep the reported file when it could not be sent.
        boolean isSent = uploader.send(buildErrorJson(DirUtils.readText(new File(logDir, last).getPath())));
        if (!isSent) {
            todayIndex -= 1;
        }
        for (int i = 0; i < todayIndex; ++i) {
            // clean the file that is created early
            final File f = new File(logDir, filenames.get(i));
            f.delete();
        }
    }

    public static String buildErrorJson(String logContent) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "");
            jsonObj.put("error", logContent);
        } catch (Exception e) {
            return "";
        }
        return jsonObj.toString();
    }
}
