/*
 * Callback receiving MotionEvents, used for ManualCheckDialog's ACTION_DOWN touches.
 */
package cn.m4399.operate.aga.anti;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event);
}
