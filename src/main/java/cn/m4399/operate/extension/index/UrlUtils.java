/*
 * A single static helper that adds a query before any fragment of a url.
 */
package cn.m4399.operate.extension.index;

/**
 * Adds a query ("key=value&...") to a url, after its existing query if it has one.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String appendQuery(String url, String query) {
        // A null or empty url or query returns the url unchanged, so a null url stays null.
        if (url == null || url.isEmpty() || query == null || query.isEmpty()) {
            return url;
        }
        // The fragment is split off first so the query lands before it: "a?x=1#top" with "y=2"
        // gives "a?x=1&y=2#top".
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        return base + (base.contains("?") ? "&" : "?") + query + fragment;
    }
}
