package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the engine's GL view: a plain surface that keeps the chosen EGL sizes and whether it
 * is resumed; nothing is rendered.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
    private int[] eglConfig;
    private boolean resumed;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        eglConfig = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
