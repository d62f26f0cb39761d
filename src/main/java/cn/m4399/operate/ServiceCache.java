/*
 * Serves reflective RPC calls from a per-operation cache. The first call for a name parses the
 * client's response content into the method's generic return type and stores it; later calls
 * return the stored object.
 */
package cn.m4399.operate;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The RPC client's dispatch table: each interface method, by its RpcOperation name, and its
 * answer, read once from the client's response as the method's return type.
 */
public final class ServiceCache {
    public final ServiceFactory factory;
    public final Map<String, Object> answers = new HashMap<>();

    public ServiceCache(ServiceFactory factory) {
        this.factory = factory;
    }

    /**
     * Synchronized, so concurrent first calls for one name parse only once.
     */
    public synchronized Object dispatch(Method method, Object[] args) {
        RpcOperation operation = method.getAnnotation(RpcOperation.class);
        String name = operation != null ? operation.value() : method.getName();
        if (!answers.containsKey(name)) {
            SdkConfig client = factory.getClient();
            try {
                // A disabled client stores null, which containsKey still counts, so that name
                // stays null even if the client is enabled later.
                answers.put(name, client.isEnabled()
                        ? JsonConverter.parseJson(client.getPolicy().getContent(), method.getGenericReturnType()) : null);
            } catch (JSONException e) {
                // A parse failure stores nothing, so the next call for this name parses again.
                return null;
            }
        }
        return answers.get(name);
    }
}
