/*
 * Holds string keys for SDK configuration entries such as app identity, third-party app ids and
 * keys, and feature switches.
 */
package com.synono.sdk.openapi.base.open.config;

/**
 * 类描述：SDK的配置的常量
 */
public class SDKConfigConstants {

    /**
     * The keys for app name, package name, channel, version code, version name and pid have the
     * same text as the ParamsConstants keys of those names.
     */
    public static final String CONFIG_OF_APP_NAME = "app_name";

    public static final String CONFIG_OF_PACKAGE_NAME = "package_name";

    public static final String CONFIG_OF_CHANNEL = "channel";

    public static final String CONFIG_OF_VERSION_CODE = "version_code";

    public static final String CONFIG_OF_VERSION_NAME = "version_name";

    public static final String CONFIG_OF_SENTRY_CODE = "sentry_code";

    public static final String CONFIG_OF_PID = "pid";

    public static final String CONFIG_OF_WXAPPID = "wx_appid";

    public static final String CONFIG_OF_QQAPPID = "qq_appid";

    public static final String CONFIG_OF_GDT_APPID = "gdt_appid";

    public static final String CONFIG_OF_GDT_ACTION_USERACTIONSETID = "gdt_action_useractionsetid";

    public static final String CONFIG_OF_GDT_ACTION_APPSECRETKEY = "gdt_action_appsecretkey";

    public static final String CONFIG_OF_ADJUST_APPTOKEN = "adjust_apptoken";

    public static final String CONFIG_OF_ADJUST_ENVIRONMENT = "adjust_environment";

    public static final String CONFIG_OF_JRTT_APPID = "jrtt_appid";

    public static final String CONFIG_OF_JRTT_NAME = "jrtt_name";

    public static final String CONFIG_OF_UMENG_APPKEY = "umeng_appkey";

    public static final String CONFIG_OF_OPEN_SPLASH = "open_splash";

    public static final String  CONFIG_OF_TOPON_APPID = "topon_appid";

    public static final String  CONFIG_OF_TOPON_APPKEY= "topon_appkey";

    /**
     * The last three keys drop the CONFIG_OF_ prefix that every other constant here uses, so a
     * search for that prefix misses them.
     */
    public static final String OPEN_REQUEST_PERMISSIONS = "open_request_permissions";

    public static final String OPEN_HEALTHY_TIPS = "open_healthy_tips";

    public static final String AGE_TIPS = "age_tips";
}
