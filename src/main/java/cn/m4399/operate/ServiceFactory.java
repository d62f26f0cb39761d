/*
 * Builds dynamic proxies for service interfaces. Each call on a proxy goes to a
 * ServiceInvocationHandler given the config, the interface and this factory's single ServiceCache.
 */
package cn.m4399.operate;

import java.lang.reflect.Proxy;

public final class ServiceFactory {
    public SdkConfig client;
    public ServiceCache handler;

    public ServiceFactory(SdkConfig client) {
        this.client = client;
        this.handler = new ServiceCache(this);
    }

    public final SdkConfig getClient() {
        return this.client;
    }

    public final <T> T createService(Class<T> endpoint) {
        // Proxy.newProxyInstance requires endpoint to be an interface; a class makes it throw
        // IllegalArgumentException.
        return (T) Proxy.newProxyInstance(endpoint.getClassLoader()  , new Class[]{endpoint}, new ServiceInvocationHandler(client, endpoint, handler));
    }
}
