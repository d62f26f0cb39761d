/*
 * Checks a configuration response and parses it into typed sections. isSuccess accepts a response
 * only when code is 200 and result holds operate_config, popwindow_config and common_config. parse
 * then builds OperateConfig, PopwindowConfig and CommonConfig from those keys of the object it
 * receives, keeps pay_config as raw JSON and creates fresh AuthFlags. Each section reads its
 * fields with org.json opt methods, so absent keys become defaults rather than errors. Integer
 * flags become booleans by comparison with a fixed value.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

public class ConfigResponse implements ResponseParser {
    public JSONObject payConfig;
    public AuthFlags flags;
    public OperateConfig operateConfig;
    public PopwindowConfig popwindowConfig;
    public CommonConfig commonConfig;

    public ConfigResponse() {
    }

    @Override
    public boolean isSuccess(int code, JSONObject object) {
        // Chains four checks onto one JsonValidator and runs them on the whole response object.
        return (new JsonValidator()).addEquals(200, "code").addExists(new String[]{"result",
                "operate_config"}).addExists(new String[]{"result", "popwindow_config"}).addExists(new String[]{"result",
                "common_config"}).validate(object);
    }

    public PopwindowConfig getPopwindowConfig() {
        return this.popwindowConfig;
    }

    public AuthFlags getFlags() {
        return this.flags;
    }

    public OperateConfig getOperateConfig() {
        return this.operateConfig;
    }

    public JSONObject getPayConfig() {
        return this.payConfig;
    }

    @Override
    public void parse(JSONObject object) {
        // The three section constructors call methods on their argument directly, so the object
        // given must contain operate_config, popwindow_config and common_config as JSON objects.
        this.operateConfig = new OperateConfig(object.optJSONObject("operate_config"));
        this.popwindowConfig = new PopwindowConfig(object.optJSONObject("popwindow_config"));
        this.commonConfig = new CommonConfig(object.optJSONObject("common_config"));
        // Flags are not read from the response; every parse yields a new AuthFlags that starts
        // enabled.
        this.flags = new ConfigResponse.AuthFlags();
        // Stays null when pay_config is absent or is not an object.
        this.payConfig = object.optJSONObject("pay_config");
    }

    public CommonConfig getCommonConfig() {
        return this.commonConfig;
    }

    public static class AuthFlags {
        public boolean enabled = true;

        public AuthFlags() {
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class PopwindowConfig {
        public final boolean gameAssistEnabled;
        public final int gameBoxId;
        public final int gameForumsId;
        public final String gameCircleId;
        public final String userCenterUrl;
        public final boolean gameCircleTypeOn;
        public final String gamestoreDownloadUrl;
        public final String gamestoreApkDownloadUrl;
        public final boolean forumsEnabled;

        public PopwindowConfig(JSONObject object) {
            // Only a value of exactly 1 counts as enabled; an absent key, 0 or 2 all give false.
            this.gameAssistEnabled = object.optInt("game_assist_enabled") == 1;
            this.gameBoxId = object.optInt("game_box_id", 0);
            this.gameForumsId = object.optInt("game_forums_id", 0);
            this.gameCircleId = object.optString("game_circle_id");
            this.userCenterUrl = object.optString("user_center_url", "");
            this.gameCircleTypeOn = object.optInt("game_circle_type", 0) == 1;
            this.gamestoreDownloadUrl = object.optString("gamestore_download_url");
            this.gamestoreApkDownloadUrl = object.optString("gamestore_apk_download_url");
            // Derived rather than read: a forums id of 0, which is also the default when the key
            // is absent, gives false, while 57 gives true.
            this.forumsEnabled = this.gameForumsId > 0;
        }
    }

    public static class OperateConfig {
        public static final int DEFAULT_HEARTBEAT_INTERVAL = 20;
        public static final int DEFAULT_GAMEWATCHER_INTERVAL = 5;
        public static final int CAPTCHA_SWITCH_ON = 3;
        public JSONObject rawJson;
        public boolean guangzhouKeyValid;
        public String myCouponUrl;
        public String moreCouponUrl;
        public boolean customerServiceSwitch;
        public String customerUrl;
        public boolean gameMtState;
        public boolean gameboxAuthLoginSwitch;
        public boolean autoUpdateSwitch;
        public String gameMtTitle;
        public String gameMtContent;
        public boolean gameMtCancelable;
        public int heartbeatTimeInterval;
        public int gamewatcherTimeInterval;
        public boolean captchaSwitchOn;
        public String gameUnion;
        public String gameName;
        public String gameClientId;
        public String gameCircleAction;
        public String giftAction;
        public String raidersAction;
        public String gameCircleWap;
        public String giftWap;
        public String raidersWap;
        public String customerTel;
        public String commonQq;
        public String commonQqUrl;
        public boolean gameShareSwitch;
        public String gamePingAddress;
        public int pingThresholdLow;
        public int pingThresholdHigh;

        /**
         * Keeps the source JSON in rawJson. Every other field is read once here, and string fields
         * default to the empty string when absent.
         */
        public OperateConfig(JSONObject object) {
            this.rawJson = object;
            // True only if EmptyChecker.notEmpty accepts both the client key and the client id
            // strings.
            this.guangzhouKeyValid = EmptyChecker.notEmpty(new CharSequence[]{object.optString("guangzhou_client_key"), object.optString("guangzhou_client_id")});
            this.myCouponUrl = object.optString("my_coupon_url");
            this.moreCouponUrl = object.optString("more_coupon_url");
            this.customerServiceSwitch = object.optInt("switch_customer_service") == 1;
            this.customerUrl = object.optString("customer_url");
            this.gameMtState = object.optInt("game_mt_state") == 1;
            this.gameboxAuthLoginSwitch = object.optInt("switch_gamebox_auth_login") == 1;
            this.autoUpdateSwitch = object.optInt("switch_auto_update") == 1;
            this.gameMtTitle = object.optString("game_mt_title");
            this.gameMtContent = object.optString("game_mt_content");
            this.gameMtCancelable = object.optInt("game_mt_cancelable") == 1;
            // optInt also returns the default when the value is not a number, so a bad heartbeat
            // interval falls back to 20 and a bad watcher interval falls back to 5.
            this.heartbeatTimeInterval = object.optInt("heartbeat_time_interval", DEFAULT_HEARTBEAT_INTERVAL);
            this.gamewatcherTimeInterval = object.optInt("gamewatcher_time_interval", DEFAULT_GAMEWATCHER_INTERVAL);
            // The captcha switch is on only when the value equals 3; a value of 1, for example,
            // leaves it off.
            this.captchaSwitchOn = object.optInt("captcha_switch") == CAPTCHA_SWITCH_ON;
            this.gameUnion = object.optString("game_union");
            this.gameName = object.optString("game_name");
            this.gameClientId = object.optString("game_client_id");
            // Left null when the key is missing or holds JSON null, so callers can tell an absent
            // action from a present one; optString would return a string in both cases.
            if (!object.isNull("game_circle_action")) {
                this.gameCircleAction = object.optString("game_circle_action");
            }

            this.giftAction = object.optString("gift_action");
            this.raidersAction = object.optString("raiders_action");
            this.gameCircleWap = object.optString("game_circle_wap");
            this.giftWap = object.optString("gift_wap");
            this.raidersWap = object.optString("raiders_wap");
            // Falls back to the built-in number when customer_tel is absent or is rejected by
            // EmptyChecker.notEmpty.
            this.customerTel = EmptyChecker.notEmpty(new CharSequence[]{object.optString("customer_tel")}) ? object.optString("customer_tel") : "400-000-0000,3";
            this.commonQq = object.optString("common_qq");
            this.commonQqUrl = object.optString("common_qq_url");
            // Any positive value turns sharing on, not only 1.
            this.gameShareSwitch = object.optInt("game_share_switch") > 0;
            this.gamePingAddress = object.optString("game_ping_address");
            // Threshold comes as "low;high"
            String threshold = object.optString("game_ping_threshold", "");
            // For "30;80" the split gives low 30 and high 80. Without a semicolon both thresholds
            // stay 0, and a non-numeric part throws NumberFormatException out of the constructor.
            if (threshold.contains(";")) {
                this.pingThresholdLow = Integer.parseInt(threshold.split(";")[0]);
                this.pingThresholdHigh = Integer.parseInt(threshold.split(";")[1]);
            }

        }
    }

    public static class CommonConfig {
        public String healthTitle;
        public String healthContent;
        public Boolean healthEnabled;
        public String healthUrl;
        public long watcherTime;
        public int failTimes;
        public HealthButton[] healthButtons;
        public Boolean moreCouponEnabled;
        public JSONObject json;
        public JSONObject couponConfig;
        public JSONObject captchaConfig;

        public CommonConfig(JSONObject object) {
            this.json = object;
            this.couponConfig = object.optJSONObject("sdk_config_coupon");
            this.captchaConfig = object.optJSONObject("sdk_config_captcha");
            // Needs both an sdk_config_coupon object and more_coupon_enable equal to 1.
            this.moreCouponEnabled = this.couponConfig != null && object.optInt("more_coupon_enable", 0) == 1;
            JSONObject health = object.optJSONObject("sdk_config_health");
            // Health settings exist only when sdk_config_health is an object; otherwise the URL,
            // title, content and buttons stay null and the counts stay 0.
            this.healthEnabled = health != null;
            JSONObject dialogConfig;
            if (this.healthEnabled) {
                this.healthUrl = health.optString("url");
                // watcher_time and fail_times default to 0 when missing.
                this.watcherTime = health.optLong("watcher_time");
                this.failTimes = health.optInt("fail_times");
                dialogConfig = health.optJSONObject("config");
                if (dialogConfig != null) {
                    this.healthTitle = dialogConfig.optString("title");
                    this.healthContent = dialogConfig.optString("content");
                    JSONArray buttons = dialogConfig.optJSONArray("buttons");
                    if (buttons != null) {
                        int length;
                        // Creates one button per array entry, in array order.
                        this.healthButtons = new HealthButton[length = buttons.length()];

                        for (int i = 0; i < length; ++i) {
                            this.healthButtons[i] = new HealthButton();
                            HealthButton.bind(this.healthButtons[i], buttons.optJSONObject(i));
                        }
                    }
                }
            }

        }

        public static class HealthButton {
            public String func;
            public String name;

            HealthButton() {
            }

            /**
             * Fills func and name from the entry; each is empty when its key is missing.
             */
            public static void bind(HealthButton button, JSONObject object) {
                button.parse(object);
            }

            private void parse(JSONObject object) {
                this.func = object.optString("func");
                this.name = object.optString("name");
            }
        }
    }
}
