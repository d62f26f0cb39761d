/*
 * Mutable result of an HTTP request: response headers, a success flag and body text. The fields
 * are public, and only content has a setter.
 */
package cn.m4399.operate;

import java.util.List;

import org.apache.http.Header;

public final class HttpResponse2 {

    public List<Header> headers;
    public boolean success;
    public String content;

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final List<Header> getHeaders() {
        return this.headers;
    }

    public final boolean isSuccess() {
        return this.success;
    }
}
