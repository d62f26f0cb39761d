/*
 * Exposes a stored HTTP response as SDK configuration: the key is the response content, enabled
 * means the response succeeded, and the policy is the response itself.
 */
package cn.m4399.operate;

public final class ClientEnvironment implements SdkConfig {
    public final ContextHolder contextHolder;
    public final HttpResponse2 session;

    public ClientEnvironment(ContextHolder contextHolder, HttpResponse2 session) {
        this.contextHolder = contextHolder;
        this.session = session;
    }

    @Override
    public final String getKey() {
        return this.session.getContent();
    }

    @Override
    public final ProfileStore getSettings() {
        // Builds a new ProfileStore from the application context on each call.
        return ProfileFactory.create(ContextHolder.getContext(this.contextHolder).getApplicationContext());
    }

    @Override
    public final boolean isEnabled() {
        return this.session.isSuccess();
    }

    @Override
    public final HttpResponse2 getPolicy() {
        return this.session;
    }
}
