/*
 * Hosts the Cocos2d-x game view and forwards its lifecycle and system callbacks to the JYSDK
 * singleton. Only the first instance created as task root publishes itself through the static
 * instance, holds a dim-screen wake lock and starts SDK setup through SdkInitializer. That wake
 * lock is released on pause and taken again on resume. MajApplication and JsEvalRunnable reach the
 * UI thread, the GL thread and the GL view through getInstance and getGlSurfaceView.
 */
package com.synono.cqsrc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.synono.cqsrc.sdk.SdkInitializer;
import com.synono.sdk.openapi.JYSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    private static String TAG = "AppActivity";

    /**
     * Set only by a task-root onCreate and stays null until then; MajApplication and
     * JsEvalRunnable dereference it without a null check.
     */
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    /**
     * Assigned by onCreateView; JsEvalRunnable resumes this view before it evaluates each script.
     */
    private Cocos2dxGLSurfaceView glSurfaceView = null;

    public Cocos2dxGLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    /**
     * Null when onCreate returned early for a non-root instance, so onPause and onResume skip it.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JYSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Activity's default back handling does not run; the SDK alone
        // decides what back does.
        JYSDK.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JYSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: AppActivity " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // The SDK gets onCreate before the task-root check, so it also sees instances that return
        // early below.
        JYSDK.getInstance().onCreate(this, savedInstanceState);

        // 防止coco进入多次
        if (!isTaskRoot()) {
            // Returning here skips instance, the wake lock and SdkInitializer.initSdk, so a second
            // launch does not take over the shared instance.
            Log.d(TAG, "onCreate: isTaskRoot ");
            return;
        }
        instance = this;
        // 保持屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but lets it dim; the class name is only the
        // lock's tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, AppActivity.class.getName());
        // Without reference counting, one release undoes any number of acquires, so acquiring here
        // and again in every onResume still pairs with a single release in onPause.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        Log.d(TAG, "onCreate: JYSDK 初始化~~~~~~2.0");
        SdkInitializer.initSdk();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: a 5/6/5 colour buffer
        // with no alpha, 16-bit depth and 8-bit stencil.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        this.glSurfaceView = glSurfaceView;
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JYSDK.getInstance().onDestroy(this);
        Log.d(TAG, "onDestroy: AppActivity");
        // Repeats the onCreate check so that only a root instance, which is the only kind that
        // created the lock, releases it.
        if (!isTaskRoot()) {
            return;
        }
        wakeLock.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JYSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JYSDK.getInstance().onPause(this);
        if (wakeLock != null) {
            // Releasing on pause lets the screen turn off while the game is in the background.
            wakeLock.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JYSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JYSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JYSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JYSDK.getInstance().onResume(this);
        // Re-acquires on every resume. The lock is not reference counted, so the acquire in
        // onCreate followed by the first resume does not stack.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JYSDK.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JYSDK.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JYSDK.getInstance().onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JYSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

}
