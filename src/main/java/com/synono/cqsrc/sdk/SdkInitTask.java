/*
 * Run on the UI thread by initSdk, which sets SdkInitializer.activity first. It shows the loading
 * dialog and then starts JYSDK initialisation.
 */
package com.synono.cqsrc.sdk;

import com.synono.sdk.openapi.JYSDK;
import com.jygame.dlhj.m4399.R;

final class SdkInitTask implements Runnable {
    SdkInitTask() {
    }

    @Override // java.lang.Runnable
    public void run() {
        SdkInitializer.showLoadingDialog(SdkInitializer.activity.getResources().getString(R.string.init_start));
        JYSDK.getInstance().init(SdkInitializer.activity);
    }
}
