/*
 * Builds plugin objects by reflection from a class name. Class.forName loads the class,
 * getConstructor finds a public constructor, and newInstance runs it. Both methods log the problem
 * and return null instead of throwing, so callers must check for null.
 */
package com.synono.sdk.openapi.base.open.factory;

import android.content.Context;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

/**
 * Makes plugins by class name, so that a channel's plugins are used when the build holds them.
 * A plugin that is not there, or cannot be made, gives null.
 */
public class PluginFactory {

    /**
     * Uses the plugin's (Context) constructor where it has one, else its no-argument one.
     */
    public static Object newPluginContext(String className, Context context) {
        try {
            Class<?> pluginClass = Class.forName(className);
            try {
                return pluginClass.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                // If the class has no public no-argument constructor either, this second
                // NoSuchMethodException falls to the outer catch, which logs an error and returns
                // null.
                return pluginClass.getConstructor().newInstance();
            }
        } catch (ClassNotFoundException e) {
            LogUtils.i("no plugin: " + className);
        } catch (Exception e) {
            // Also catches failures thrown inside the plugin's constructor, which reflection wraps
            // in InvocationTargetException.
            LogUtils.e("fail to new plugin " + className + ": " + e);
        }
        return null;
    }

    public static Object newPluginNoParam(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            LogUtils.i("no plugin: " + className);
        } catch (Exception e) {
            LogUtils.e("fail to new plugin " + className + ": " + e);
        }
        return null;
    }
}
