/*
 * Models a signed-in user: createUserInfo reads a login response map, pulls most fields from its
 * nested "user" entry and the token from the top level, and stores them in a Builder that the
 * UserInfo wraps. Each getter reads that Builder directly. createUserData copies a subset of these
 * values into a UserData bean, falling back to an empty one when given null.
 */
package com.synono.sdk.openapi.base.open.model;

import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.union.ModelBuilder;

import java.util.Map;

/**
 * Description: 用户数据
 * <br>
 */
public class UserInfo {
    /**
     * The Builder that built this object, shared rather than copied. Getters read it live, and it
     * can also be reached through getBuilder or this public field.
     */
    public Builder builder;

    public long getId() {
        return builder.id;
    }

    public String getUserId() {
        return builder.user_id;
    }

    public String getMobile() {
        return builder.mobile;
    }

    public String getQQOpenId() {
        return builder.qq_open_id;
    }

    public String getWXOpenId() {
        return builder.wx_open_id;
    }

    public String getQQUnionId() {
        return builder.qq_union_id;
    }

    public String getWXUnionId() {
        return builder.wx_union_id;
    }

    public String getNickName() {
        return builder.nickname;
    }

    public String getAvatar() {
        return builder.avatar;
    }

    /**
     * True only when the account_type value parsed to exactly 1. Any other number, or a value that
     * failed to parse, leaves it false.
     */
    public boolean isVisitor() {
        return builder.is_visitor;
    }

    public int getAge() {
        return builder.age;
    }

    public int getIsUnderAge() {
        return builder.is_under_age;
    }

    public int getRealNameAuthStatus() {
        return builder.real_name_auth_status;
    }

    public String getPeopleId() {
        return builder.people_id;
    }

    public long getLastLoginTime() {
        return builder.last_login_time;
    }

    public int getLoginTimes() {
        return builder.login_times;
    }

    public long getCreateTime() {
        return builder.create_time;
    }

    public String getToken() {
        return builder.token;
    }

    /**
     * Whatever login type the caller passed to createUserInfo, kept unchanged. It does not come
     * from the map.
     */
    public int getLocalLoginType() {
        return builder.local_login_type;
    }

    /**
     * Milliseconds since the epoch at the moment createUserInfo built this object on the device.
     * It is not read from the response.
     */
    public long getLocalLoginTime() {
        return builder.local_login_time;
    }

    @Override
    public String toString() {
        return String.format("[userId: %s | mobile: %s | qq open id: %s | wx open id: %s | qq union id: %s | wx " +
                        "union id: %s | nickName: %s | avatar: %s | is visitor: %s | age: %s | is under age: %s | " +
                        "realNameAuthStatus: %s | peopleId: %s | lastLoginTime: %s | loginTimes: %s | createTime: %s | token: %s | localLoginType: %s | localLoginTime: %s]",
                getUserId(), getMobile(), getQQOpenId(), getWXOpenId(), getQQUnionId(), getWXUnionId(),
                getNickName(), getAvatar(), isVisitor(), getAge(), getIsUnderAge(), getRealNameAuthStatus(),
                getPeopleId(), getLastLoginTime(), getLoginTimes(), getCreateTime(), getToken(), getLocalLoginType(), getLocalLoginTime());
    }

    /**
     * Copies thirteen identity and verification fields into a UserData. The login count, the three
     * timestamps, the token, the local login type and id are not carried over.
     */
    public static UserData createUserData(UserInfo data) {
        // Built first so that a null argument still returns a default UserData instead of null.
        UserData userData = UserData.Builder.create().build();
        if (data != null) {
            userData = UserData.Builder.create()
                    .setUserId(data.getUserId())
                    .setMobile(data.getMobile())
                    .setQQOpenId(data.getQQOpenId())
                    .setWXOpenId(data.getWXOpenId())
                    .setQQUnionId(data.getQQUnionId())
                    .setWXUnionId(data.getWXUnionId())
                    .setNickname(data.getNickName())
                    .setAvatar(data.getAvatar())
                    .setAccountType(data.isVisitor())
                    .setAge(data.getAge())
                    .setIsUnderAge(data.getIsUnderAge())
                    .setRealNameAuthStatus(data.getRealNameAuthStatus())
                    .setPeopleId(data.getPeopleId())
                    .build();
        }

        return userData;
    }

    /**
     * create user info object
     *
     * @param map params
     * @return user info object
     */
    public static UserInfo createUserInfo(int localLoginType, Map<String, String> map) {
        // The map must be non-null, since it is dereferenced here. The token is read from this
        // same outer map, while every other field comes from the nested map under "user".
        Map<String, String> user = JsonUtils.getKeyMap(map.get("user"));

        String user_id = user.get("user_id");
        String mobile = user.get("mobile");
        String qq_open_id = user.get("qq_open_id");
        String wx_open_id = user.get("wx_open_id");
        String qq_union_id = user.get("qq_union_id");
        String wx_union_id = user.get("wx_union_id");
        String nickname = user.get("nickname");
        String avatar = user.get("avatar");
        String people_id = user.get("people_id");
        String token = map.get("token");
        boolean is_visitor = false;
        int age = 0;
        int is_under_age = 0;
        int real_name_auth_status = 0;
        long last_login_time = 0;
        int login_times = 0;
        long create_time = 0;

        // a value that fails to parse leaves itself and all later ones at their defaults
        try {
            // The parses run in a fixed order inside one try. If "age" is missing,
            // Integer.parseInt(null) throws, so is_visitor keeps its parsed value while age
            // through create_time all stay 0. Reordering these lines changes which fields survive
            // a bad value.
            int account_type = Integer.parseInt(user.get("account_type"));
            is_visitor = (account_type == 1);

            age = Integer.parseInt(user.get("age"));

            is_under_age = Integer.parseInt(user.get("is_under_age"));

            real_name_auth_status = Integer.parseInt(user.get("real_name_auth_status"));

            last_login_time = Long.parseLong(user.get("last_login_time"));

            login_times = Integer.parseInt(user.get("login_times"));

            create_time = Long.parseLong(user.get("create_time"));
        } catch (Exception ignore) {
        }

        // Unlike AppInfo, UserInfo does not call setId here, so id stays 0 on every object made
        // this way.
        return UserInfo.Builder.create()
                .setUserId(user_id)
                .setMobile(mobile)
                .setQQOpenId(qq_open_id)
                .setWXOpenId(wx_open_id)
                .setQQUnionId(qq_union_id)
                .setWXUnionId(wx_union_id)
                .setNickname(nickname)
                .setAvatar(avatar)
                .setAccountType(is_visitor)
                .setAge(age)
                .setIsUnderAge(is_under_age)
                .setRealNameAuthStatus(real_name_auth_status)
                .setLastLoginTime(last_login_time)
                .setLoginTimes(login_times)
                .setCreateTime(create_time)
                .setPeopleId(people_id)
                .setToken(token)
                .setLocalLoginType(localLoginType)
                .setLocalLoginTime(System.currentTimeMillis())
                .build();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Class Builder
    ///////////////////////////////////////////////////////////////////////////
    public static final class Builder extends ModelBuilder {
        /**
         * Not filled by createUserInfo. Only an explicit setId call changes it from 0.
         */
        public long id;
        public String user_id = "";
        public String mobile = "";
        public String qq_open_id = "";
        public String wx_open_id = "";
        public String qq_union_id = "";
        public String wx_union_id = "";
        public String nickname = "";
        public String avatar = "";
        public boolean is_visitor;
        public int age;
        public int is_under_age;
        public int real_name_auth_status;
        /**
         * people_id and token start as null, whereas the other string fields start as "".
         */
        public String people_id;
        public long last_login_time;
        public int login_times;
        public long create_time;
        public String token;
        public int local_login_type;
        public long local_login_time;

        public static Builder create() {
            return new Builder();
        }

        public UserInfo build() {
            return new UserInfo(this);
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setUserId(String user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setQQOpenId(String qq_open_id) {
            this.qq_open_id = qq_open_id;
            return this;
        }

        public Builder setWXOpenId(String wx_open_id) {
            this.wx_open_id = wx_open_id;
            return this;
        }

        public Builder setQQUnionId(String qq_union_id) {
            this.qq_union_id = qq_union_id;
            return this;
        }

        public Builder setWXUnionId(String wx_union_id) {
            this.wx_union_id = wx_union_id;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setAccountType(boolean is_visitor) {
            this.is_visitor = is_visitor;
            return this;
        }

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public Builder setIsUnderAge(int is_under_age) {
            this.is_under_age = is_under_age;
            return this;
        }

        public Builder setRealNameAuthStatus(int real_name_auth_status) {
            this.real_name_auth_status = real_name_auth_status;
            return this;
        }

        public Builder setPeopleId(String people_id) {
            this.people_id = people_id;
            return this;
        }

        public Builder setLastLoginTime(long last_login_time) {
            this.last_login_time = last_login_time;
            return this;
        }

        public Builder setLoginTimes(int login_times) {
            this.login_times = login_times;
            return this;
        }

        public Builder setCreateTime(long create_time) {
            this.create_time = create_time;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setLocalLoginType(int local_login_type) {
            this.local_login_type = local_login_type;
            return this;
        }

        public Builder setLocalLoginTime(long local_login_time) {
            this.local_login_time = local_login_time;
            return this;
        }
    }

    /**
     * Private, so a UserInfo can only be made through Builder.build.
     */
    private UserInfo(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns the live Builder, not a copy. Calling its setters changes what this UserInfo's
     * getters return from then on.
     */
    public Builder getBuilder() {
        return builder;
    }
}
