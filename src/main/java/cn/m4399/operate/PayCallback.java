/*
 * Single-method callback that receives a typed Result; AliPayChannel delivers payment outcomes
 * through it.
 */
package cn.m4399.operate;

public interface PayCallback<T> {
    void onResult(Result<T> result);
}
