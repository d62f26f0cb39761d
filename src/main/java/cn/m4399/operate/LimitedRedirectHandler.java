/*
 * Extends the library's redirect decision so that 301 and 302 responses the default handler
 * declines are still followed, but only during the first four checks.
 */
package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * A redirect handler that also follows 301 and 302 responses while fewer than five redirect
 * checks have been made.
 */
public final class LimitedRedirectHandler extends DefaultRedirectHandler {

  public final HttpClientManager owner;
  public int redirectCount;

  /**
   * Construct a limited redirect handler.
   */
  public LimitedRedirectHandler(HttpClientManager owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
    // The count rises on every check and is never reset, so from the fifth call on (count 5) only
    // the default decision is returned.
    ++redirectCount;
    boolean redirectRequested = super.isRedirectRequested(response, context);
    if (!redirectRequested && redirectCount < 5) {
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
          || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
        return true;
      }
    }
    return redirectRequested;
  }
}
