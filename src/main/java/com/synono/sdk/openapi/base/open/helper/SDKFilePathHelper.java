/*
 * Resolves a jysdk/configs folder under the app's files directory and creates it on first use.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.content.Context;

import java.io.File;

public class SDKFilePathHelper {
    private static final SDKFilePathHelper instance = new SDKFilePathHelper();

    public static SDKFilePathHelper getInstance() {
        return instance;
    }

    /**
     * The app-private folder the SDK keeps its per-package files in (made when missing); "" if it
     * cannot be made.
     */
    public String getPackageConfigsPath(Context context) {
        File dir = new File(context.getFilesDir(), "jysdk/configs");
        // isDirectory is checked first, so mkdirs only decides the case where the folder is
        // missing.
        return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : "";
    }
}
