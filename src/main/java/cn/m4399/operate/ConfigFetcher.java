/*
 * Posts the app id to the config address and keeps the ClientConfig from a successful answer in
 * config. fetchOnLogin reuses that config when it is complete and fetches again otherwise.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Loads the carriers' login settings (ClientConfig) for the one-tap login: on init always, on
 * login only when none complete is held yet.
 */
public class ConfigFetcher {
    public static final String CONFIG_URL = "https://sdk-gateway.example/openapiv2/oauth-quickLoginConfig.html";

    public ClientConfig config;

    public void fetchOnInit(final PayCallback<ClientConfig> callback) {
        RequestBuilder.post()
                .setUrl(CONFIG_URL)
                .addBodyParam("client_id", Sdk.getInstance().getAppId())
                .executeAsyncAs(ClientConfig.class, new PayCallback<ClientConfig>() {
                    @Override
                    public void onResult(Result<ClientConfig> result) {
                        if (result.isSuccess()) {
                            // A failed fetch leaves any earlier config in place; the caller hears
                            // the result either way.
                            config = result.getData();
                        }
                        callback.onResult(result);
                    }
                });
    }

    public void fetchOnLogin(PayCallback<ClientConfig> callback) {
        if (config != null && config.isComplete()) {
            // The cached path answers at once on the calling thread, while a fetch answers later
            // from the request's callback.
            callback.onResult(new Result<>(Result.SUCCESS, config));
        } else {
            fetchOnInit(callback);
        }
    }
}
