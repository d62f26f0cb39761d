/*
 * Receives the client config fetched for Sdk.startLogin. On success it asks the Sdk's LoginHelper
 * to pick an implementation and hands it a NegotiationCallback that carries this object and the
 * config result. On failure it reports the fetch's code and message to the listener. The fields
 * are public so that NegotiationCallback can read the login arguments.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * Hands the loaded client config to the login helper, which picks the login implementation to start.
 */
public class LoginNegotiator implements PayCallback<ClientConfig> {
    public final LoginListener listener;
    public final Activity activity;
    public final LabelSource label;
    public final LoginOptions options;
    public final Sdk sdk;

    public LoginNegotiator(Sdk sdk, LoginListener realListener, Activity activity, LabelSource label, LoginOptions options) {
        this.sdk = sdk;
        this.listener = realListener;
        this.activity = activity;
        this.label = label;
        this.options = options;
    }

    @Override
    public void onResult(Result<ClientConfig> result) {
        if (result.isSuccess())
            Sdk.getNegotiator(sdk).login(result.getData(), new NegotiationCallback(this, result));
        else
            Sdk.notifyLoginResult(listener, result.getCode(), result.getMessage());
    }
}
