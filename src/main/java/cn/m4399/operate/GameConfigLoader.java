/*
 * Posts the device info, with empty phone and imsi fields, to the game-config endpoint
 * asynchronously. The reply goes to a ConfigCallback, which stores it in gameConfig and may call
 * requestConfig again when the user chooses retry.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class GameConfigLoader {
    public static final String CONFIG_URL = "https://m.sdk-api.example/openapiv2/game-conf.html";

    public ConfigResponse gameConfig;

    public void requestConfig(final Activity activity, final PayCallback<ConfigResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDeviceInfo());
        params.put("phone", "");
        params.put("imsi", "");

        RequestBuilder.post().setUrl(CONFIG_URL).addBodyParams(params)
                .executeAsyncAs(ConfigResponse.class, new ConfigCallback(this, callback, activity, params));
    }
}
