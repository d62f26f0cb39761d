/*
 * Gives singleton read access to UnionSdk's current user in two forms, UserData and the UserInfo
 * model. Both are read afresh on each call.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.union.UnionSdk;

public class UserHelper {
    private static final UserHelper instance = new UserHelper();

    public static UserHelper getInstance() {
        return instance;
    }

    /**
     * The logged-in user; null while nobody is logged in.
     */
    public UserData getCurrentUserData() {
        return UnionSdk.getInstance().getUserData();
    }

    public UserInfo getCurrentUserInfo() {
        return UnionSdk.getInstance().getUserInfo();
    }
}
