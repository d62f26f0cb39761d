/*
 * Tags an RPC interface method with the operation name that ServiceCache dispatches on and caches
 * its answer under.
 */
package cn.m4399.operate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The remote operation an RPC interface method stands for (AlipaySecurityApi).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RpcOperation {
    /**
     * Runtime retention keeps this readable through reflection.
     */
    String value();
}
