/*
 * Answers the game-config, upgrade-check and health routes from static switches. register() first
 * resets those switches, then routes the paths, so a test sets maintenance, health, upgradeVersion
 * or assist after register() to shape the answers that follow. The game's ids come from the MD5 of
 * the device parameter. The health route answers 200 with an empty body whatever the request
 * holds.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The operate SDK's server routes on the stand-in server (the 4399 operate API: game config,
 * upgrade check, error and crash reports, the health check the config names). Answers are made
 * from the request; a test may set maintenance, health polling or an upgrade before it runs.
 */
public final class OperateRoutes {
    public static final String GAME_CONF = "/openapiv2/game-conf.html";
    public static final String CHECK_UPGRADE = "/openapiv2/check-upgrade.html";
    public static final String REPORT_ERROR = "/playtime/report_error.html";
    public static final String REPORT_CRASH = "/openapiv2/report-index.html";
    public static final String HEALTH = "/openapiv2/health-check.html";

    /** game_mt_state in operate_config: 1 puts the game under maintenance. */
    public static int maintenance;
    /** Whether common_config carries sdk_config_health (polling HEALTH). */
    public static boolean health;
    public static int healthFailTimes;
    public static long healthWatcherTime;
    /** 1 turns on switch_auto_update; upgradeVersion > 0 makes check-upgrade offer that version. */
    public static int autoUpdate;
    public static int upgradeVersion;
    /** game_assist_enabled in popwindow_config: the float ball and its menu (on unless a test turns it off). */
    public static boolean assist;

    private OperateRoutes() {
    }

    static void reset() {
        maintenance = 0;
        health = false;
        healthFailTimes = 2;
        healthWatcherTime = 1;
        autoUpdate = 0;
        upgradeVersion = 0;
        assist = true;
    }

    static void register() {
        reset();
        StandinServer.route(GAME_CONF, OperateRoutes::gameConf);
        StandinServer.route(CHECK_UPGRADE, OperateRoutes::checkUpgrade);
        StandinServer.route(HEALTH, OperateRoutes::health);
    }

    /** The operate API's answer: {"code", "message", "result"}. */
    static StandinServer.Answer answer(int code, String message, Object result) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("message", message);
            if (result != null) {
                json.put("result", result);
            }
            return StandinServer.Answer.json(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from name, value pairs. */
    static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's config; names and ids are made from the device the client sends. */
    private static StandinServer.Answer gameConf(StandinServer.Request request) {
        if (!request.params.containsKey("device")) {
            return answer(400, "missing device", null);
        }
        String device = request.param("device");
        String id = PartnerRoutes.md5(device).substring(0, 8);
        try {
            JSONObject operate = new JSONObject()
                    .put("game_name", "game-" + id)
                    .put("game_client_id", id)
                    .put("game_union", "union-" + id)
                    .put("game_mt_state", maintenance)
                    .put("game_mt_title", maintenance == 1 ? "维护公告" : "")
                    .put("game_mt_content", maintenance == 1 ? "m.sdk-api.example/notice/" + id : "")
                    .put("game_mt_cancelable", 1)
                    .put("switch_auto_update", autoUpdate)
                    .put("heartbeat_time_interval", 20)
                    .put("gamewatcher_time_interval", 5)
                    .put("customer_tel", "")
                    .put("game_ping_address", "localhost")
                    .put("my_coupon_url", "https://m.4399api.com" + RechargeRoutes.MY_COUPONS)
                    .put("customer_url", "https://api.operate.example/openapiv2/customer-service.html?game=" + id);
            JSONObject popwindow = new JSONObject()
                    .put("game_assist_enabled", assist ? 1 : 0)
                    .put("game_box_id", Integer.parseInt(id.substring(0, 4), 16))
                    .put("game_forums_id", 0)
                    .put("user_center_url", "https://m.sdk-api.example/openapiv2/user-center.html?game=" + id)
                    .put("gamestore_download_url", "https://m.sdk-api.example/gamebox/download.html")
                    .put("gamestore_apk_download_url", UpgradeRoutes.HOST + UpgradeRoutes.DOWNLOAD + UpgradeRoutes.GAME_BOX);
            JSONObject common = new JSONObject();
            if (health) {
                JSONArray buttons = new JSONArray()
                        .put(new JSONObject().put("name", "退出游戏").put("func", "kill_process"))
                        .put(new JSONObject().put("name", "重试").put("func", "retry"));
                common.put("sdk_config_health", new JSONObject()
                        .put("url", "https://m.sdk-api.example" + HEALTH + "?game=" + id)
                        .put("watcher_time", healthWatcherTime)
                        .put("fail_times", healthFailTimes)
                        .put("config", new JSONObject()
                                .put("title", "网络异常")
                                .put("content", "与服务器的连接已断开")
                                .put("buttons", buttons)));
            }
            JSONObject result = new JSONObject()
                    .put("operate_config", operate)
                    .put("popwindow_config", popwindow)
                    .put("common_config", common)
                    .put("pay_config", RechargeRoutes.payConfig(id));
            return answer(200, "success", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 10501 (no newer version) unless a test set upgradeVersion above the client's versioncode. */
    private static StandinServer.Answer checkUpgrade(StandinServer.Request request) {
        int current;
        try {
            current = Integer.parseInt(request.param("versioncode"));
        } catch (NumberFormatException e) {
            return answer(400, "bad versioncode", null);
        }
        if (upgradeVersion <= current) {
            return answer(10501, "no upgrade", null);
        }
        try {
            String apk = "https://m.sdk-api.example/download/game-" + upgradeVersion + ".apk";
            JSONObject result = new JSONObject()
                    .put("id", String.valueOf(upgradeVersion))
                    .put("version", "1." + upgradeVersion)
                    .put("versioncode", upgradeVersion)
                    .put("dateline", System.currentTimeMillis() / 1000)
                    .put("is_compel", "0")
                    .put("applog", "version " + upgradeVersion)
                    .put("packag", "game-" + upgradeVersion)
                    .put("downurl", apk)
                    .put("size", "1M");
            UpgradeRoutes.describe(result, upgradeVersion, request.param("md5File"));
            return answer(200, "success", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Healthy: 200 with an empty body (what the client counts as up). */
    private static StandinServer.Answer health(StandinServer.Request request) {
        return new StandinServer.Answer(200, "text/plain", new byte[0]);
    }
}
