/*
 * Runtime permission checks built around one static pending listener. requestPermissions drops
 * permissions that are already granted, then either answers at once or stores the listener and
 * asks the system with REQUEST_CODE. The host must forward the activity's result to
 * onRequestPermissionsResult, which hands the stored listener the denied names.
 */
package com.synono.sdk.openapi.base.open.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.synono.sdk.openapi.base.open.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions; one request is pending at a time and its answer comes
 * back through onRequestPermissionsResult.
 */
public class PermissionCheckUtils {
    public static final int REQUEST_CODE = 0x4a59;
    private static PermissionListener pendingListener;

    /**
     * Gives true only when every named permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for those of permissions not yet granted; with none missing the listener succeeds at once.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own, so asking for camera and storage with storage
            // already granted requests camera only.
            if (!hasPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // Stored before the system dialog opens so the result can find it; with a null listener,
        // onRequestPermissionsResult returns early and the answer is dropped.
        pendingListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        PermissionListener listener = pendingListener;
        // Cleared before the callback, so a listener that starts a new request keeps its new
        // listener.
        pendingListener = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // If the result has fewer grant entries than names, the names without an entry count
            // as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSuccess();
        } else {
            listener.onFailure(denied.toArray(new String[0]));
        }
    }
}
