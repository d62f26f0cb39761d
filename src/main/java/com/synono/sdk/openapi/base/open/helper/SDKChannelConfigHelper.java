/*
 * Reuses SDKConfigHelper's lazy loading with a different asset file, so the channel settings get
 * their own cached map, kept apart from the main config.
 */
package com.synono.sdk.openapi.base.open.helper;

/**
 * The channel's settings (m4399_game_key, platform_type, pay_type, ...), from
 * assets/jy_sdk_channel_config.json.
 */
public class SDKChannelConfigHelper extends SDKConfigHelper {
    private static final SDKChannelConfigHelper instance = new SDKChannelConfigHelper();

    private SDKChannelConfigHelper() {
        // The private constructor keeps this the only instance.
        super("jy_sdk_channel_config.json");
    }

    public static SDKChannelConfigHelper getInstance() {
        return instance;
    }

    public String getSDKChannelConfigValue(String key) {
        return getSDKConfigValue(key);
    }
}
