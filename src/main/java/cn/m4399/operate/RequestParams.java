/*
 * Holds string fields for a request behind private accessors: channel, uid, token, phone and nick
 * plus an extras map, and four more fields, sid, sign, timestamp and nonce. The uid, token, phone
 * and nick values are read back through MapUtils.decode, while the other fields are returned as
 * stored.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters base model.
 */
public final class RequestParams {
    public String channel;
    public String uid;
    public String token;
    public String phone;
    public String nick;
    public Map<String, String> extras;

    public String sid;
    public String sign;
    public String timestamp;
    public String nonce;

    @SuppressWarnings("unused")
    private String getChannel() {
        return channel;
    }

    private void setChannel(String channel) {
        this.channel = channel;
    }

    private void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Decodes on every read; the field keeps whatever setUid stored, so callers wanting the raw
     * value must read the field directly.
     */
    private String getUidDecoded() {
        return MapUtils.decode(uid);
    }

    private void setToken(String token) {
        this.token = token;
    }

    private String getTokenDecoded() {
        return MapUtils.decode(token);
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    private String getPhoneDecoded() {
        return MapUtils.decode(phone);
    }

    private void setNick(String nick) {
        this.nick = nick;
    }

    @SuppressWarnings("unused")
    private String getNickDecoded() {
        return MapUtils.decode(nick);
    }

    @SuppressWarnings("unused")
    private void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    @SuppressWarnings("unused")
    private Map<String, String> getExtras() {
        // A null map yields a fresh empty HashMap that is not stored, so entries put into it are
        // lost; a set map is returned itself, so changes to it reach this object.
        return extras == null ? new HashMap<String, String>() : extras;
    }

    @SuppressWarnings("unused")
    private void setSid(String sid) {
        this.sid = sid;
    }

    @SuppressWarnings("unused")
    private String getSid() {
        return sid;
    }

    @SuppressWarnings("unused")
    private void setSign(String sign) {
        this.sign = sign;
    }

    @SuppressWarnings("unused")
    private String getSign() {
        return sign;
    }

    @SuppressWarnings("unused")
    private void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @SuppressWarnings("unused")
    private String getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unused")
    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @SuppressWarnings("unused")
    private String getNonce() {
        return nonce;
    }
}
