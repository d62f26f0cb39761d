/*
 * Holds one user's account profile (ids, contact, social-login ids, visitor flag, age and
 * real-name status), built through a fluent Builder. A caller chains Builder.create(), the setters
 * and build(); UserData keeps that builder and every getter reads straight from it, so the builder
 * is the only store of the values.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 类描述：用户数据
 */
public class UserData {

    /**
     * is_visitor is set by the builder's setAccountType, not by a setter named after it.
     */
    public boolean isVisitor() {
        return this.builder.is_visitor;
    }

    public int getAge() {
        return this.builder.age;
    }

    public String getAvatar() {
        return this.builder.avatar;
    }

    /**
     * Returned as an int, not a boolean, so whatever number was passed to setIsUnderAge comes back
     * unchanged.
     */
    public int getIsUnderAge() {
        return this.builder.is_under_age;
    }

    public String getMobile() {
        return this.builder.mobile;
    }

    public String getNickName() {
        return this.builder.nickname;
    }

    public String getPeopleId() {
        return this.builder.people_id;
    }

    public String getQQOpenId() {
        return this.builder.qq_open_id;
    }

    public String getQQUnionId() {
        return this.builder.qq_union_id;
    }

    public int getRealNameAuthStatus() {
        return this.builder.real_name_auth_status;
    }

    public String getUserId() {
        return this.builder.user_id;
    }

    public String getWXOpenId() {
        return this.builder.wx_open_id;
    }

    public String getWXUnionId() {
        return this.builder.wx_union_id;
    }

    @Override
    public String toString() {
        // Prints all thirteen values; people_id has no default, so it shows as "null" when unset,
        // while the other unset strings show as empty.
        return String.format("[userId: %s | mobile: %s | qq open Id: %s | wx open Id: %s | qq union id: %s | wx union id: %s | " +
                        "nickName: %s | avatar: %s | is visitor: %s | age: %s | is under age: %s | realNameAuthStatus: %s | peopleId: %s]",
                getUserId(), getMobile(), getQQOpenId(), getWXOpenId(), getQQUnionId(), getWXUnionId(), getNickName(), getAvatar(),
                isVisitor(), getAge(), getIsUnderAge(), getRealNameAuthStatus(), getPeopleId());
    }

    /**
     * Shared by reference with the builder that built it; later builder setter calls, or direct
     * writes to this public field, change the values this UserData reports.
     */
    public Builder builder;

    private UserData(Builder builder) {
        this.builder = builder;
    }

    public final static class Builder {
        /**
         * Eight of the string fields start as empty strings; people_id alone starts as null, and
         * the boolean and int fields start as false and 0.
         */
        public String user_id = "";
        public String mobile = "";
        public String qq_open_id = "";
        public String wx_open_id = "";
        public String qq_union_id = "";
        public String wx_union_id = "";
        public String nickname = "";
        public String avatar = "";
        public String people_id;
        public boolean is_visitor;
        public int real_name_auth_status;
        public int is_under_age;
        public int age;

        public static Builder create() {
            return new Builder();
        }

        /**
         * Each call wraps this same builder, so two UserData objects built from one builder always
         * report the same values.
         */
        public UserData build() {
            return new UserData(this);
        }

        /**
         * Stores its argument as is_visitor, so passing true makes isVisitor() return true.
         */
        public Builder setAccountType(boolean is_visitor) {
            this.is_visitor = is_visitor;
            return this;
        }

        public Builder setAge(int age) {
            this.age = age;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setIsUnderAge(int is_under_age) {
            this.is_under_age = is_under_age;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setPeopleId(String people_id) {
            this.people_id = people_id;
            return this;
        }

        public Builder setQQOpenId(String qq_open_id) {
            this.qq_open_id = qq_open_id;
            return this;
        }

        public Builder setQQUnionId(String qq_union_id) {
            this.qq_union_id = qq_union_id;
            return this;
        }

        public Builder setRealNameAuthStatus(int real_name_auth_status) {
            this.real_name_auth_status = real_name_auth_status;
            return this;
        }

        public Builder setUserId(String user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder setWXOpenId(String wx_open_id) {
            this.wx_open_id = wx_open_id;
            return this;
        }

        public Builder setWXUnionId(String wx_union_id) {
            this.wx_union_id = wx_union_id;
            return this;
        }

    }

}
