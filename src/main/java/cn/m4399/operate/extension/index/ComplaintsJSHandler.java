/*
 * Passes a JavaScript commit-success call to a native listener: the page calls onCommitSuccess,
 * which forwards to the CommitListener set last.
 */
package cn.m4399.operate.extension.index;

import android.webkit.JavascriptInterface;

public class ComplaintsJSHandler {
    public CommitListener mListener;

    public interface CommitListener {
        void onSuccess();
    }

    public void setListener(CommitListener l) {
        mListener = l;
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        mListener.onSuccess();
    }
}
