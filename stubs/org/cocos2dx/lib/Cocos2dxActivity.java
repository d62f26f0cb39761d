package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): it shows the view that
 * onCreateView gives and runs runOnGLThread work in order on the main looper, in place of the GL thread.
 */
public abstract class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the view; the engine's onCreate also loads its native library.
        setContentView(onCreateView());
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
