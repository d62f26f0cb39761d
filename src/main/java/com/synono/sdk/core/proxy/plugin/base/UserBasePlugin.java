/*
 * Base for user plugins whose uploadRoleData returns at once when the activity or game info is
 * null or the SDK reports it is not initialised. Past those checks it reads the server and VIP
 * fields, then role or user fields depending on which id is set.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.text.TextUtils;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;

public abstract class UserBasePlugin implements UserBaseProxy {

    public void uploadRoleData(Activity activity, JYGameInfo gameInfo) {
        if (activity == null || !JYSDK.getInstance().isSDKInited() || gameInfo == null) {
            return;
        }
        gameInfo.getServer_id();
        gameInfo.getServer_name();
        gameInfo.getVip_level();
        // A role id takes precedence; the user branch is reached only when the role id is null or
        // empty and the user id is not.
        if (!TextUtils.isEmpty(gameInfo.getRole_id())) {
            gameInfo.getRole_id();
            gameInfo.getRole_name();
            gameInfo.getRole_level();
            gameInfo.getUser_create_time();
        } else if (!TextUtils.isEmpty(gameInfo.getUser_id())) {
            gameInfo.getUser_id();
            gameInfo.getUser_name();
            gameInfo.getUser_level();
            gameInfo.getRole_create_time();
        }
    }

}
