/*
 * Abstract payload that pairs a reflective Type with raw body bytes, both set by the constructor.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

public abstract class TypedBody implements Payload {

    public Type type;
    public byte[] body;

    public TypedBody(Type type, byte[] body) {
        this.type = type;
        this.body = body;
    }
}
