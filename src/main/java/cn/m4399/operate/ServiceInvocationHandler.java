/*
 * Proxy handler that sends every call on the proxied interface, with its arguments, to
 * ServiceCache.dispatch and returns what dispatch returns.
 */
package cn.m4399.operate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ServiceInvocationHandler implements InvocationHandler {
    public SdkConfig target;
    public Class<?> interfaceType;
    public ServiceCache handler;

    public ServiceInvocationHandler(SdkConfig target, Class<?> interfaceType, ServiceCache handler) {
        this.target = target;
        this.interfaceType = interfaceType;
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // The proxy instance is not passed on; dispatch sees only the method and its arguments.
        return handler.dispatch(method, args);
    }
}
