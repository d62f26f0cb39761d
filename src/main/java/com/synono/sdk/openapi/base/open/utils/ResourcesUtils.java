/*
 * Looks up resource ids by name at runtime, so the SDK's layouts and views are found in whatever
 * app package they are built into, as ConfirmDialog does.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

/**
 * Description: 按名称查找资源
 * <br>
 * Every lookup goes through getIdentifier in the app's own package; a name that is not there
 * gives 0.
 */
public class ResourcesUtils {

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    /**
     * Returns "" when no string has that name, so callers can use the result without a null check.
     */
    public static String getStringFromResources(Context context, String name) {
        int id = getResourceId(context, name, "string");
        if (id == 0) {
            return "";
        }
        // getString throws for id 0, which is why that case returns early above.
        return context.getResources().getString(id);
    }

    private static int getResourceId(Context context, String name, String type) {
        // The lookup uses context.getPackageName(), so the resources must sit in the host app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
