/*
 * An abstract hook that turns an HTTP response into an object of the requested type.
 */
package cn.m4399.operate;

public abstract class ObjectFactory {
    public abstract <T> T create(Class<T> type, HttpResponse2 response);
}
