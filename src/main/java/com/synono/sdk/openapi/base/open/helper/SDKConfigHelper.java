/*
 * Loads a JSON asset into a string map the first time any value is asked for, then answers later
 * lookups from that cached map. The constructor only records the asset name, so subclasses reuse
 * the loading with another file. The first lookup needs JYSDK's application base context to be
 * available.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.content.Context;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings (pid, channel, open_splash, open_request_permissions, ...), read once from the
 * JSON file assets/jy_sdk_config.json shipped with the game.
 */
public class SDKConfigHelper {
    private static final SDKConfigHelper instance = new SDKConfigHelper("jy_sdk_config.json");
    private final String assetName;
    private Map<String, String> values;

    protected SDKConfigHelper(String assetName) {
        this.assetName = assetName;
    }

    public static SDKConfigHelper getInstance() {
        return instance;
    }

    /**
     * The value for key, or null when the file or the key is missing.
     */
    public synchronized String getSDKConfigValue(String key) {
        // Synchronized so two first callers cannot both load. A failed read caches an empty map,
        // so the file is never read again and every key then gives null.
        if (values == null) {
            values = load(JYSDK.getInstance().getApplicationBaseContext());
        }
        return values.get(key);
    }

    private Map<String, String> load(Context context) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            // Copies the asset in 2048-byte chunks until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return JsonUtils.getKeyMap(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtils.e("cannot read " + assetName + ": " + e);
            return new HashMap<>();
        }
    }
}
