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

    /**
     * Hands the download URL to whatever activity handles ACTION_VIEW instead of downloading in
     * the WebView.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when the context is not an Activity.
            intent.setFlags(268435456);
            // Any failure, such as no activity able to handle the URI, is swallowed and the
            // download is dropped.
            this.context.startActivity(intent);
        } catch (Throwable ignored) {
        }

    }
}
