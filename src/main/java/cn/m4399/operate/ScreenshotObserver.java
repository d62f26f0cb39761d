/*
 * Reacts to each change notification on a media store URI by reading the newest image row. If its
 * path names a screenshot and it was added within RECENT_SECONDS, the path is posted to the
 * handler in a Message bundle. The handler also receives the observer's callbacks, so onChange
 * runs on its thread.
 */
package cn.m4399.operate;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches a media store images URI; when the newest image is a screenshot taken in the last few
 * seconds, hands its path to the handler (message 2002, "CAPTURE_SCREEN_PATH_KEY").
 */
public class ScreenshotObserver extends ContentObserver {
    public static final int MSG_SCREENSHOT = 2002;
    public static final long RECENT_SECONDS = 10;

    private final Uri uri;
    private final Handler handler;

    public ScreenshotObserver(Uri uri, Handler handler) {
        super(handler);
        this.uri = uri;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = SdkContext.getAppContext().getContentResolver().query(uri, columns, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, hence the division: added 1000 and now 1008 give 8, which
            // counts as recent.
            boolean recent = System.currentTimeMillis() / 1000 - added <= RECENT_SECONDS;
            // The path is lowercased first, so "Screenshots" in any case matches.
            if (path != null && recent && path.toLowerCase(Locale.US).contains("screenshot")) {
                Message msg = handler.obtainMessage(MSG_SCREENSHOT);
                Bundle data = new Bundle();
                data.putString("CAPTURE_SCREEN_PATH_KEY", path);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        } catch (RuntimeException e) {
            // A failed query, such as a SecurityException without storage permission, is logged
            // and ignored.
            Logger.logError("screenshot query failed: %s", e);
        }
    }
}
