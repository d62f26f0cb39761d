package cn.m4399.operate;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Implement strategy for managing httpclient keep-alive config.
 */
public final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

  public final HttpClientManager connectionHolder;

  public KeepAliveStrategy(HttpClientManager connectionHolder) {
    // The holder is kept but not used when computing the duration.
    super();
    this.connectionHolder = connectionHolder;
  }

  /**
   * @return The duration in milliseconds for which this connection can be kept alive.
   */
  @Override
  public final long getKeepAliveDuration(HttpResponse response, HttpContext context) {
    // Keep connection 3 minutes.
    return 180000L;
  }
}
