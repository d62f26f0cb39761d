/*
 * Chooses and caches a LoginImpl for the carrier detected at call time, and reports the outcome
 * through LoginCallback. An unsupported carrier clears the cache and reports error -10008. The
 * same carrier reuses the cached implementation without initialising it again. Any other carrier
 * replaces the cache and reports only after its asynchronous init finishes.
 */
package cn.m4399.operate;

public class LoginHelper {
    public LoginImpl loginImpl;

    public void login(ClientConfig clientConfig, final LoginCallback callback) {
        final CarrierType current = CarrierType.detect();
        Logger.print("****** x.0 Init LoginImpl, %s ----> %s", loginImpl == null ? CarrierType.Other : loginImpl.getName(), current.name());
        if (CarrierType.Other == current) {
            loginImpl = null;
            callback.onLoginResult(-10008L, ResUtils.getString(ResUtils.stringId("m4399_login_error_over_limit")), null);
        } else {
            LoginImpl impl = current.createLoginImpl();
            // Names are compared here, so a fresh impl is built on every call and then discarded
            // when the cached one matches.
            if (null != loginImpl && loginImpl.getName().equals(impl.getName())) {
                Logger.debug("****** x.1 Use current LoginImpl ");
                callback.onLoginResult(0, "OK", loginImpl);
            } else {
                loginImpl = impl;
                loginImpl.init(clientConfig, new AuthListener() {
                    @Override
                    public void onResult(long code, String description) {
                        Logger.print("****** x.1 Init LoginImpl: %s, %s", code, description);
                        Logger.logError("====== x.1 Init LoginImpl: %s, %s", code, description);
                        // The listener reads the field when the result arrives. A non-zero code
                        // passes null to the callback instead of the implementation, though the
                        // field still holds that implementation.
                        if (0 == code) {
                            callback.onLoginResult(code, description, loginImpl);
                        } else {
                            callback.onLoginResult(code, description, null);
                        }
                    }
                });
            }
        }
    }

    public LoginImpl getLoginImpl() {
        return loginImpl;
    }

    public interface LoginCallback {
        void onLoginResult(long code, String description, LoginImpl loginImpl);
    }
}
