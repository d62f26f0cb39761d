/*
 * Base for channel API plugins: attachBaseContext stores the context and applicationOnCreate
 * stores the application in public fields that subclasses read later.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Application;
import android.content.Context;

import com.synono.sdk.openapi.base.open.proxy.APIBaseProxy;

public abstract class APIBasePlugin implements APIBaseProxy {

    public Application mApplication;

    public Context mContext;

    @Override
    public void attachBaseContext(Context context) {
        mContext = context;
    }

    @Override
    public void applicationOnCreate(Application application) {
        mApplication = application;
    }

}
