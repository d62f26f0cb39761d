/*
 * Hands each WebView download URL to whatever app handles ACTION_VIEW for it, ignoring the user
 * agent, MIME type and size.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class ViewDownloadListener implements DownloadListener {
    public final Context context;

    public ViewDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets this start an activity from a context that is not an activity. Any
            // failure, such as no matching app, is swallowed and nothing happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Throwable ignored) {
        }

    }
}
