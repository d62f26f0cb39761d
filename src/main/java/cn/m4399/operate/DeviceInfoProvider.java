/*
 * Collects device, app, channel and user fields into one JSON string for the SDK. init() prepares
 * the helper objects, detects the runtime channel from marker files and applies an optional model
 * override, then logs the result. buildBaseJson() writes the shared keys into an open object, and
 * getDeviceInfoJson() or getJsonWithUid() append UID and close it. Both return "{}" if building
 * fails.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DeviceInfoProvider {

    public static final String ORIGIN_TAG = "Origin";
    public static final String GAME_BOX_TAG = "GameBox";
    public static final String YIWAN_TAG = "YiWan";
    public static final String MODEL_JSON_PATH = "/mnt/sdcard/model.json";

    /**
     * These start from DeviceInfo3 values and stay mutable because loadModelOverride() may replace
     * both.
     */
    public String deviceModel = DeviceInfo3.deviceModel;
    public String deviceModelVersion = DeviceInfo3.systemVersion;

    /**
     * Set by detectChannel() and written as RUNTIME, so it stays null until init() runs.
     */
    public String channelTag;

    public final SmHelper smHelper = new SmHelper();
    public final ChannelInfo channelInfo = new ChannelInfo();
    public final UdidManager udidProvider = new UdidManager();
    public final UserManager identifierProvider = AppContext.getInstance().getUserManager();

    public String getChannel() {
        return channelInfo.getChannel();
    }

    public String getDeviceIdentifier() {
        return identifierProvider.getDeviceId();
    }

    public void init() {
        smHelper.init();
        channelInfo.init();
        udidProvider.loadUdid();
        // The helpers are initialised first because the debug log below builds the full JSON from
        // them. The model override runs last so that it replaces the DeviceInfo3 defaults.
        detectChannel();
        loadModelOverride();

        Logger.printDebug("DeviceProvider inited: %s", getDeviceInfoJson());
    }

    /**
     * The object is left open, so callers must add UID and call endObject() before toString().
     * IMSI and PHONE are always sent as empty strings.
     */
    private JSONStringer buildBaseJson() throws JSONException {
        AppContext env = AppContext.getInstance();
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();

        JSONStringer stringer = new JSONStringer();
        stringer.object()
                .key("DEVICE_IDENTIFIER").value(getDeviceIdentifier())
                .key("SCREEN_RESOLUTION").value(ResUtils.getScreenWidth() + "*" + ResUtils.getScreenHeight())
                .key("DEVICE_MODEL").value(deviceModel)
                .key("DEVICE_MODEL_VERSION").value(deviceModelVersion)
                .key("SYSTEM_VERSION").value(DeviceInfo3.systemVersion)
                .key("PLATFORM_TYPE").value("Android")
                .key("SDK_VERSION").value(SdkContext.getVersion())
                .key("GAME_KEY").value(config.getGameKey())
                .key("GAME_VERSION").value(FileUtils.getAppVersionName())
                .key("BID").value(SdkContext.getAppContext().getPackageName())
                .key("IMSI").value("")
                .key("PHONE").value("")
                .key("RUNTIME").value(channelTag)
                .key("CANAL_IDENTIFIER").value(channelInfo.getChannel())
                .key("UDID").value(udidProvider.getUdid())
                .key("DEBUG").value(String.valueOf(config.isDebugEnabled()))
                .key("NETWORK_TYPE").value(DeviceInfo3.getNetworkType());

        // Optional keys are added only when non-empty, so they may be absent from the output.
        String sm = smHelper.getSmId();
        if (!TextUtils.isEmpty(sm)) {
            stringer.key("DEVICE_IDENTIFIER_SM").value(sm);
        }

        String serial = env.getUserInfo().server;
        if (!TextUtils.isEmpty(serial)) {
            stringer.key("SERVER_SERIAL").value(serial);
        }
        return stringer;
    }

    public String getDeviceInfoJson() {
        String json;
        try {
            JSONStringer stringer = buildBaseJson();

            AppContext env = AppContext.getInstance();
            // A null uid is sent as an empty string rather than omitted.
            String uid = env.getUserInfo().uid == null ?
                    "" : env.getUserInfo().uid;

            stringer.key("UID").value(uid).endObject();
            json = stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure yields an empty object instead of propagating to the caller.
            json = "{}";
        }

        return json;
    }

    public void loadModelOverride() {
        // Override device model from external storage.
        if (DirUtils.exists(MODEL_JSON_PATH)) {
            String modelJson = DirUtils.readText(MODEL_JSON_PATH);

            if (!TextUtils.isEmpty(modelJson)) {
                // Strip line breaks and tabs before parsing.
                modelJson = modelJson.replaceAll("[\r\n\t]", "");
                try {
                    JSONObject json = new JSONObject(modelJson);
                    // A missing model key keeps the current model. A missing version key clears
                    // the version to an empty string instead of keeping the old one.
                    deviceModel = json.optString("model", deviceModel);
                    deviceModelVersion = json.optString("version", "");
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and both fields keep their earlier values.
                    Logger.printObject(e.getMessage());
                }
            }
        }
    }

    public void detectChannel() {
        // Check game assistant.
        channelTag = ORIGIN_TAG;
        File caches = SdkContext.getAppContext().getFilesDir();
        // Marker files are looked up in the app's private files directory. If both exist the first
        // check wins, and if neither exists the default tag set above stays.
        if (new File(caches, "com.m4399.gamecenter").exists()) {
            channelTag = GAME_BOX_TAG;
        } else if (new File(caches, "com.diskplay.app").exists()) {
            channelTag = YIWAN_TAG;
        }
    }

    public String getUdid() {
        return udidProvider.getUdid();
    }

    public void setUdid(String udid) {
        // Delegates to the UDID manager's cache, which getUdid() and the UDID key also read from.
        udidProvider.cacheUdid(udid);
    }

    public String getJsonWithUid(String uid) {
        try {
            JSONStringer stringer = buildBaseJson();
            // Unlike getDeviceInfoJson(), this writes the caller's uid as given, without a null
            // check.
            stringer.key("UID").value(uid).endObject();
            return stringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }
}
