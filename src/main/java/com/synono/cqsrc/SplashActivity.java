/*
 * Launch screen that shows the SDK splash and then moves to AppActivity. onCreate registers a
 * SplashEndCallback with the SDK's splash listener. showSplash2 turns SDK debug off and shows the
 * "main" splash with a SplashCloseCallback. goMainPage ends this activity and starts AppActivity
 * with a fade transition.
 */
package com.synono.cqsrc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.synono.sdk.openapi.JYSDK;
import com.jygame.dlhj.m4399.R;

public class SplashActivity extends Activity {
    private final String tag = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate: SplashActivity " + savedInstanceState);
        JYSDK.getInstance().onAppSplashListener(new SplashEndCallback(this));
    }

    final void goMainPage() {
        Log.d(tag, "goMainPage: start4");
        // finish only marks this activity to end, so starting AppActivity from it afterwards still
        // works.
        finish();
        Intent mainIntent = new Intent(SplashActivity.this,
                AppActivity.class);
        this.startActivity(mainIntent);
        // overridePendingTransition must follow startActivity to apply the fade to this switch.
        overridePendingTransition(R.anim.activity_fade_enter_anim, R.anim.activity_fade_exit_anim);
        Log.d(tag, "goMainPage: end4");
    }

    final void showSplash2() {
        JYSDK.getInstance().setDebug(false);
        JYSDK.getInstance().showSplash(SplashActivity.this, "main", new SplashCloseCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy");
        finish();
    }
}
