/*
 * Receives the implementation that LoginHelper picked for a LoginNegotiator. With code 0 and an
 * implementation, it registers the listener on the Sdk and starts that implementation with the
 * fetched config. Otherwise it reports the code and message to the listener with no user.
 */
package cn.m4399.operate;

public class NegotiationCallback implements LoginHelper.LoginCallback {
    public final LoginNegotiator negotiator;
    public final Result result;

    public NegotiationCallback(LoginNegotiator negotiator, Result result) {
        this.negotiator = negotiator;
        this.result = result;
    }

    @Override
    public void onLoginResult(long code, String message, LoginImpl loginImpl) {
        if (code == 0 && loginImpl != null) {
            // The listener is registered before the login starts, so Sdk.applyAccount can report
            // failures to it during the session.
            Sdk.setLoginListener(negotiator.sdk, negotiator.listener);
            // result is a raw Result from LoginNegotiator's success path, so its data must be cast
            // back to ClientConfig.
            loginImpl.startLogin(negotiator.activity, (ClientConfig) result.getData(),
                    negotiator.label, negotiator.listener, negotiator.options);
        } else {
            negotiator.listener.onLoginFinished(code, message, null);
        }
    }
}
