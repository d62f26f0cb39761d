/*
 * Kept at runtime and allowed only on fields, so reflection can read each field's key when a
 * payload is built.
 */
package com.ishumei.mirror.payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key a payload field is sent under (FingerprintPayload's "a37", "a38", ...).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldKey {
    String value();
}
