package com.synono.sdk.openapi.union;

/**
 * Base of the model builders (UserInfo.Builder); it adds no members of its own.
 */
public abstract class ModelBuilder {
}
