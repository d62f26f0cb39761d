package cn.m4399.operate;

/**
 * A request or response body (TypedBody is one: bytes with their type).
 */
public interface Payload {
}
