/*
 * Wraps a private preferences file that prefs() opens lazily by calling load on first use, so
 * every getter and setter works even if load was never called. getDeviceInfo builds the JSON
 * device description from the stored device id, Build values and the SDK options.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The device and account facts kept on this device (a preferences file): the device id made on
 * first use, the last account name and user id, and the device description sent to the servers.
 */
public class UserManager {
    public static final String PREFS = "m4399_operate_user";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ACCOUNT_NAME = "account_name";
    public static final String KEY_UID = "uid";

    private SharedPreferences prefs;

    /** Opens the store and makes the device id when there is none yet. */
    public void load() {
        prefs = SdkContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prefs.getString(KEY_DEVICE_ID, ""))) {
            // A random UUID without its hyphens gives a 32-character hex id that stays the same
            // for as long as the preferences file is kept.
            prefs.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            load();
        }
        return prefs;
    }

    public String getValue(String key) {
        // A missing key gives an empty string, never null, so callers can test with isEmpty alone.
        return prefs().getString(key, "");
    }

    public String getDeviceId() {
        return getValue(KEY_DEVICE_ID);
    }

    public String getUserId() {
        return getValue(KEY_UID);
    }

    public void saveUid(String uid) {
        prefs().edit().putString(KEY_UID, uid).apply();
    }

    public String getAccountName() {
        return getValue(KEY_ACCOUNT_NAME);
    }

    public void setAccountName(String name) {
        prefs().edit().putString(KEY_ACCOUNT_NAME, name).apply();
    }

    /** The signed-in user as the game sees it (empty when none), with its state for the game server. */
    public User getUser() {
        return AppContext.getInstance().getUserInfo().toUser();
    }

    /** The device description the servers take as "device": a JSON object. */
    public String getDeviceInfo() {
        try {
            // The JSON is built anew on each call, so the network type and other values reflect
            // the moment of the call.
            return new JSONObject()
                    .put("DEVICE_IDENTIFIER", getDeviceId())
                    .put("MODEL", Build.MODEL)
                    .put("SYSTEM_VERSION", Build.VERSION.RELEASE)
                    .put("PLATFORM_TYPE", "Android")
                    .put("NETWORK_TYPE", DeviceInfo3.getNetworkType())
                    .put("GAME_KEY", SdkContext.getOptions().appId)
                    .put("SDK_VERSION", AppContext.getVersion())
                    .put("GAME_VERSION", FileUtils.getAppVersionName())
                    .put("BID", SdkContext.getAppContext().getPackageName())
                    .toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
