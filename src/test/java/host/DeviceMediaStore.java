/*
 * Answers media-store queries from an in-memory list of images and records inserts into it, so
 * code watching for screenshots can read the newest image's path and time. Host.screenshot
 * registers it under the media authority, inserts a row and notifies observers; delete and update
 * change nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (the host's part): the images the device holds, newest first. The host
 * adds a screenshot as the system does when the player takes one.
 */
public class DeviceMediaStore extends ContentProvider {
    /** Rows of _id, _data, date_added (seconds), in the order they were added. */
    private final List<Object[]> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection, all three columns come back.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Walks the list backward so the newest image is the first row.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object[] image = images.get(i);
            // The only selection the program makes: one image by its path.
            if (selection != null && !image[1].equals(args[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // Maps each requested column to a slot: DATA to the path, DATE_ADDED to the time,
                // anything else, _ID included, to the id. For example, projection {date_added,
                // _data} gives the row {time, path}.
                row[c] = image[MediaStore.Images.Media.DATA.equals(columns[c]) ? 1
                        : MediaStore.Images.Media.DATE_ADDED.equals(columns[c]) ? 2 : 0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and follow the list size; this holds because nothing is ever removed.
        long id = images.size() + 1;
        // date_added is kept in seconds, as the media store keeps it.
        images.add(new Object[]{id, values.getAsString(MediaStore.Images.Media.DATA), System.currentTimeMillis() / 1000});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
