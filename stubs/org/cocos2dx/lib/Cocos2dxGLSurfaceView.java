package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the engine's GL view: a plain surface; nothing is rendered here, so the EGL choice and
 * resuming have nothing to act on.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    /**
     * A plain SurfaceView here; the engine's view extends GLSurfaceView.
     */
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    public void onResume() {
    }
}
