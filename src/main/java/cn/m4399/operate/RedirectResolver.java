/*
 * Looks up where a URL redirects and keeps the answer in the static redirectUrl. resolveRedirect
 * starts an AsyncTask on the thread pool, which sends a HEAD request and reads the Location
 * header. onPostExecute stores the result on the main thread. Until a task finishes,
 * getRedirectUrl returns the previous value, an empty string at first.
 */
package cn.m4399.operate;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import cn.m4399.operate.support.network.HttpMethod;
import cn.m4399.operate.support.network.RequestBuilder;

public class RedirectResolver {
    public static class RedirectTask extends AsyncTask<String, Void, String> {

        public RedirectTask() {
        }

        @Override
        public String doInBackground(String... aurl) {
            try {
                HttpURLConnection connection = HttpMethod.HEAD.openConnection(
                        RequestBuilder.head().setUrl(aurl[0])
                );
                // With automatic redirects off, a 3xx reply's Location header stays readable
                // instead of being followed.
                connection.setInstanceFollowRedirects(false);
                String realUrl = connection.getHeaderField("Location");
                // With no Location header the original URL is kept, so a URL that does not
                // redirect resolves to itself.
                aurl[0] = TextUtils.isEmpty(realUrl) ? aurl[0] : realUrl;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the task yields an empty string, which onPostExecute stores over any
                // earlier redirect.
                return "";
            }
            return aurl[0];
        }

        @Override
        public void onPostExecute(String redirect) {
            // Cache the redirect url
            RedirectResolver.setRedirectUrl(redirect);
        }

    }

    /**
     * Shared by all tasks, so with overlapping lookups the last one to finish wins.
     */
    public static String redirectUrl = "";

    public static String setRedirectUrl(String url) {
        RedirectResolver.redirectUrl = url;
        return url;
    }

    /**
     * Starts a background lookup of urlString's redirect when urlString is non-empty, according
     * to EmptyChecker.
     */
    public void resolveRedirect(String urlString) {
        if (!EmptyChecker.isEmpty(new CharSequence[]{urlString})) {
            // Follow redirect
            new RedirectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
        }
    }

    public static String getRedirectUrl() {
        return redirectUrl;
    }
}
