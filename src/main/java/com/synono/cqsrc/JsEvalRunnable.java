/*
 * Runnable that onSendJavaScript posts to the GL thread: it resumes the shared activity's GL view,
 * then evaluates the script through the Cocos2d-x bridge.
 */
package com.synono.cqsrc;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

class JsEvalRunnable implements Runnable {
    final MajApplication application;
    final String script;

    JsEvalRunnable(MajApplication application, String script) {
        this.application = application;
        this.script = script;
    }

    @Override
    public void run() {
        AppActivity.getInstance().getGlSurfaceView().onResume();
        Cocos2dxJavascriptJavaBridge.evalString(this.script);
    }
}
