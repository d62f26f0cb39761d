/*
 * Lets callers of AlWebView.load take over chosen page loads. matches selects the URLs, and
 * shouldIntercept handles a URL after loading stops. Its result decides whether later pages are
 * still checked.
 */
package cn.m4399.operate.support.component.webview;

import android.webkit.WebView;

import cn.m4399.operate.Filter;

/**
 * 页面加载拦截器
 */
public interface UrlInterceptor extends Filter<String> {
    /**
     * 列表中的页面加载时，拦截页面进行处理，url 在参数 url 中，网页自动取消加载。
     *
     * @param view WebView 对象
     * @param url  目标 url
     * @return 为 true 时不再拦截之后加载的页面
     */
    boolean shouldIntercept(WebView view, String url);

    /**
     * 判断是否拦截该 url。
     *
     * @param url 目标 url
     * @return 是否拦截该 url
     */
    boolean matches(String url);

    /** As a Filter, an interceptor accepts the urls it matches. */
    @Override
    default boolean accept(String url) {
        return matches(url);
    }
}
