/*
 * Mutable user record that starts with empty strings and activated true, is filled by parse from
 * JSON, and is exposed to the game through toUser. Being logged in depends only on uid and state
 * both being non-empty. The id-card fields are set separately through updateIdCardState.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

import cn.m4399.operate.support.network.ResponseParser;

/**
 * The signed-in user as the SDK keeps it (from the oauth answers): ids, tokens, names and
 * account flags. Empty (no uid or state) when nobody is signed in.
 */
public class UserInfo2 implements ResponseParser, Serializable {
    public String uid = "";
    public String state = "";
    public String token = "";
    public String accessToken = "";
    public String name = "";
    public String nick = "";
    public String userName = "";
    public String username = "";
    public String server = "";
    public String avatar = "";
    public String phone = "";
    public int vipLevel;
    public String greeting = "";
    public boolean activated = true;
    public String device = "";
    public String deviceId = "";

    /** An answer carrying a user: code 200 with a result. */
    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Validation needs both code equal to 200 and a present result key; the code argument
        // passed in is not used.
        return new JsonValidator().addEquals(200, "code").addExists("result").validate(json);
    }

    /** Fills the fields from an oauth "user" object (or the oauth result itself). */
    @Override
    public void parse(JSONObject json) {
        // Each optString keeps the current value as its default, so missing keys leave fields
        // unchanged and parse can be applied to several objects in turn to merge them.
        uid = json.optString("uid", uid);
        state = json.optString("state", state);
        token = json.optString("token", token);
        accessToken = json.optString("access_token", accessToken);
        name = json.optString("name", name);
        nick = json.optString("nick", nick);
        username = json.optString("username", username);
        // userName is always copied from username, so both spellings hold the same value after
        // parse.
        userName = username;
        server = json.optString("server", server);
        avatar = json.optString("avatar", avatar);
        phone = json.optString("phone", phone);
        vipLevel = json.optInt("vip_level", vipLevel);
        greeting = json.optString("greeting", greeting);
        // activated is read as an int and is true only for 1; when the key is absent the current
        // value goes through 1 or 0 and comes back unchanged.
        activated = json.optInt("activated", activated ? 1 : 0) == 1;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    public boolean isLogin() { return isLoggedIn(); }
    public boolean isValid() { return isLoggedIn(); }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** The game-facing view of this user. */
    public User toUser() {
        // An empty username falls back to name: username "" and name "abc" give a User named
        // "abc".
        return new User(uid, TextUtils.isEmpty(username) ? name : username, nick, state);
    }

    public User getUser() { return toUser(); }

    @Override
    public String toString() {
        return "UserInfo2{uid='" + uid + "', name='" + name + "', nick='" + nick + "', loggedIn=" + isLoggedIn() + '}';
    }

    public int idcardState;
    public boolean idCheckedReal;
    public boolean idcardEditable;
    public int validateState;

    public void updateIdCardState(int idcardState, boolean idCheckedReal, boolean idcardEditable, int validateState) {
        this.idcardState = idcardState;
        this.idCheckedReal = idCheckedReal;
        this.idcardEditable = idcardEditable;
        this.validateState = validateState;
    }
}
