/*
 * Answer to PermissionCheckUtils.requestPermissions: all granted, or the names that were denied.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface PermissionListener {
    void onSuccess();

    /**
     * @param permissionList the permissions that were not granted
     */
    void onFailure(String[] permissionList);
}
