/*
 * Holds the SharedPreferences key names for locally stored SDK state: device uuid, dialog and
 * prompt timestamps, float view position, ad tracker values, activation flags and notice counters.
 */
package com.synono.sdk.openapi.base.open.config;

/**
 * 类描述：SharedPreferences的常量
 */
public class SPConstants {

    /**
     * Stored values are found only by exact key text, so changing any value here leaves data saved
     * under the old key unread. SP_UUID alone lacks the "jy_sdk_" prefix.
     */
    public static final String SP_UUID = "JYUUID";

    public static final String SP_SHOW_FLOAT_WINDOW_SHAKE_NEVER_REMIND = "jy_sdk_show_float_window_shake_never_remind";

    public static final String SP_USER_AGREEMENT = "jy_sdk_user_agreement";

    public static final String SP_HAS_SHOW_USER_AGREEMENT_TIME = "jy_sdk_has_show_user_agreement_time";

    public static final String SP_APP_IS_FIRST_LAUNCH = "jy_sdk_app_is_first_launch";
    /**
     * This key's value is SP_FLOAT_VIEW_LOCATION's value with "api_check_" inserted, so the two
     * keys never collide.
     */
    public static final String SP_API_CHECK_FLOAT_VIEW_LOCATION = "jy_sdk_api_check_float_view_location_on_window";
    public static final String SP_FLOAT_VIEW_LOCATION = "jy_sdk_float_view_location_on_window";
    public static final String SP_APP_UPGRADE_LAST_SHOW_TIME = "jy_sdk_app_upgrade_last_show_time";
    public static final String SP_HAS_SHOW_PERMISSION_GUIDELINE_TIME = "jy_sdk_has_show_permission_guideline_time";
    public static final String SP_HAS_SHOW_APP_SETTING_PERMISSION_TIME = "jy_sdk_has_show_app_setting_permission_time";

    public static final String SP_AD_TRACKER_AID = "jy_sdk_bi_ad_tracker_of_aid";
    public static final String SP_AD_TRACKER_CID = "jy_sdk_bi_ad_tracker_of_cid";
    public static final String SP_AD_TRACKER_ADPOS = "jy_sdk_bi_ad_tracker_of_ad_pos";
    public static final String SP_AD_TRACKER_CAMPAIGNID = "jy_sdk_bi_ad_tracker_of_campaign_id";
    public static final String SP_AD_TRACKER_DEVICE_ID = "jy_sdk_bi_ad_tracker_of_device_id";

    /*激活上报标识*/
    public static final String SP_ACTIVE_NUM = "jy_sdk_bi_active_num";
    public static final String SP_ACTIVE_TIME = "jy_sdk_bi_active_create_time";
    public static final String SP_ACTIVE_UPDATE_IMEI = "jy_sdk_bi_active_update_imei";
    public static final String SP_ACTIVE_UPDATE_IMEI_OPEN = "jy_sdk_bi_active_update_imei_open";

    /*标识公告弹框次数*/
    public static final String SP_SHOW_NOTICE_TIME_TOTAL = "jy_sdk_bi_show_notice_time_total_by_";
    /**
     * This key and the total key end in "_by_", so they read as prefixes that need a suffix to
     * form a full key; SP_GAME_NOTICEID_TOTAL is a full key and mixes in the camelCase "noticeId".
     */
    public static final String SP_SHOW_NOTICE_TIME_DAILY = "jy_sdk_bi_show_notice_time_daily_by_";
    public static final String SP_GAME_NOTICEID_TOTAL = "jy_sdk_bi_game_noticeId_total_num";

}
