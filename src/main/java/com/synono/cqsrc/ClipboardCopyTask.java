/*
 * Copies a fixed string to the system clipboard as a plain-text clip; the clipboard service comes
 * from the current AppActivity instance at run time, not from the stored application.
 */
package com.synono.cqsrc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class ClipboardCopyTask implements Runnable {
    final String text ;
    final MajApplication application;

    ClipboardCopyTask(MajApplication majApplication, String text) {
        application = majApplication;
        this.text = text ;
    }

    @Override // java.lang.Runnable
    public void run() {
        AppActivity activity = AppActivity.getInstance();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Text" is only the clip's label; the copied content is the text given to the
        // constructor.
        clipboard.setPrimaryClip(ClipData.newPlainText("Text", text)) ;
    }
}
