/*
 * Holds the user, server and role fields the game reports, both as public fields and through
 * matching getters and setters. JYSDK's progress reports pass it to UnionSdk, which keeps the
 * latest one for GameInfoHelper.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * 类描述：游戏角色信息，由游戏上报
 */
public class JYGameInfo {
    /**
     * String fields default to "" and numbers to 0, so a field the game never set is reported as
     * empty rather than null.
     */
    public String user_id = "";
    public String user_name = "";
    public int user_level;
    /**
     * Both create times are plain longs; no unit is checked here, and toString leaves both of them
     * out.
     */
    public long user_create_time;
    public String server_id = "";
    public String server_name = "";
    public String role_id = "";
    public String role_name = "";
    public int role_level;
    public long role_create_time;
    public int vip_level;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public long getUser_create_time() {
        return user_create_time;
    }

    public void setUser_create_time(long user_create_time) {
        this.user_create_time = user_create_time;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getRole_level() {
        return role_level;
    }

    public void setRole_level(int role_level) {
        this.role_level = role_level;
    }

    public long getRole_create_time() {
        return role_create_time;
    }

    public void setRole_create_time(long role_create_time) {
        this.role_create_time = role_create_time;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    @Override
    public String toString() {
        // Prints nine fields in a fixed order. For example, user_id "u1" and role_level 5 give
        // "[user_id: u1 | ... | role_level: 5 | ...]", and a null string field prints as "null".
        return String.format("[user_id: %s | user_name: %s | user_level: %s | server_id: %s | server_name: %s | role_id: %s | role_name: %s | role_level: %s | vip_level: %s]",
                user_id, user_name, user_level, server_id, server_name, role_id, role_name, role_level, vip_level);
    }
}
