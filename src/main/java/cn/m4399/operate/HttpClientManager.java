/*
 * Builds one shared Apache HttpClient for the module and runs requests through it. On its first
 * call, getInstance creates the client with pooled, thread-safe connections over http and https,
 * fixed timeouts, pool limits and a user agent, and stores it in the static instance.
 * getCachedInstance reads that field without creating anything. resetInstance and
 * shutdownConnections clear it, so the next getInstance builds a fresh client. The public execute
 * passes exceptions through unchanged, while the private overloads wrap them in a new Exception.
 */
package cn.m4399.operate;

import android.os.Build;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * A wrapper of {@link DefaultHttpClient} shared through a singleton instance.
 */
public final class HttpClientManager {
  public static final String USER_AGENT = "msp";

  public final DefaultHttpClient client;
  /**
   * Null until the first getInstance call, and null again after resetInstance or
   * shutdownConnections.
   */
  public static HttpClientManager instance;

  /**
   * Construct and wrap {@link DefaultHttpClient} with the given connection manager.
   *
   * @param mgr The connection manager.
   * @param params The HTTP params.
   */
  public HttpClientManager(ClientConnectionManager mgr, HttpParams params) {
    client = new DefaultHttpClient(mgr, params);
  }

  /**
   * Construct with the default properties of params.
   *
   * @param params The default HTTP params.
   */
  public HttpClientManager(HttpParams params) {
    client = new DefaultHttpClient(params);
  }

  /** Init a singleton instance for sharing. */
  public static HttpClientManager getInstance() {
    // The client is only created when the field is null, so these settings apply once and later
    // calls return the same client.
    if (instance == null) {
      HttpParams params = new BasicHttpParams();
      // Set version
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

      // Stale checking tests a pooled connection before it is reused. Turning off expect-continue
      // sends request bodies without waiting for a 100 Continue reply.
      HttpConnectionParams.setStaleCheckingEnabled(params, true);
      params.setBooleanParameter("http.protocol.expect-continue", false);

      // The pool allows 50 connections in total and 30 per route, and a request waits at most 1000
      // ms for a free pooled connection before it fails.
      ConnManagerParams.setMaxTotalConnections(params, 50);
      ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(30);
      ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRouteBean);
      ConnManagerParams.setTimeout(params, 1000);

      // Set connection and socket timeout
      HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
      // Each read may block for up to 30 s, and socket buffers are 16384 bytes (8192 * 2); the 20
      // s value above caps the time allowed for connecting.
      HttpConnectionParams.setSoTimeout(params, 30 * 1000);
      HttpConnectionParams.setSocketBufferSize(params, 8192 * 2);

      HttpProtocolParams.setUseExpectContinue(params, false);
      // Redirects are followed automatically, and authentication challenges are not answered.
      HttpClientParams.setRedirecting(params, true);
      HttpClientParams.setAuthenticating(params, false);

      // Set the specified user agent and register standard protocols.
      HttpProtocolParams.setUserAgent(params, USER_AGENT);
      try {
        // https on port 443 uses the default SSL factory with strict hostname checking, and http
        // on port 80 uses plain sockets. Both go into one registry for the thread-safe pool, so
        // the shared client can serve several threads.
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        Scheme sslScheme = new Scheme("https", socketFactory, 443);
        Scheme plainScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(sslScheme);
        schemeRegistry.register(plainScheme);

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        instance = new HttpClientManager(cm, params);
      } catch (Exception e) {
        // If building the schemes or the pool throws, the client is still created with the same
        // params but with DefaultHttpClient's own default connection manager, so callers always
        // get a non-null instance.
        instance = new HttpClientManager(params);
      }
    }
    return instance;
  }

  /**
   * Return the already existing instance of {@link HttpClientManager} without creating one.
   *
   * @return The already existing instance.
   */
  public static HttpClientManager getCachedInstance() {
    return instance;
  }

  /** Reset the static instance to null. */
  public static void resetInstance() {
    instance = null;
  }

  /** Clear the expired idle connections. */
  private void cleanupIdleConnections() {
    // Whenever the manager exists, expired connections are closed; connections idle for 30 minutes
    // are closed only on Gingerbread (API 9) and later.
    ClientConnectionManager conMan = client.getConnectionManager();
    if (conMan != null) {
      conMan.closeExpiredConnections();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        conMan.closeIdleConnections(30, TimeUnit.MINUTES);
      }
    }
  }

  /** Shutting down all connections. */
  private void shutdownConnections() {
    ClientConnectionManager conMan = client.getConnectionManager();
    if (conMan != null) {
      // After shutdown this client can no longer be used, so the static field is cleared and the
      // next getInstance builds a new one. A null manager leaves both the client and the field
      // untouched.
      conMan.shutdown();
      instance = null;
    }
  }

  private HttpParams getParams() {
    return client.getParams();
  }

  private ClientConnectionManager getConnectionManager() {
    return client.getConnectionManager();
  }

  /**
   * Execute an HTTP request
   *
   * @param request HttpUriRequest
   * @return HttpResponse
   * @throws Exception
   */
  public final HttpResponse execute(HttpUriRequest request) throws Exception {
    // Exceptions from the client reach the caller unchanged, unlike in the private overloads.
    try {
      return client.execute(request);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Execute an HTTP request with context
   *
   * @param request HttpUriRequest
   * @param context HttpContext
   * @return HttpResponse
   * @throws Exception
   */
  private HttpResponse execute(HttpUriRequest request, HttpContext context) throws Exception {
    try {
      return client.execute(request, context);
    } catch (Exception e) {
      // Wrapping keeps the original exception as the cause, so callers must call getCause to see
      // the underlying I/O or protocol error.
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with target host
   *
   * @param host HttpHost
   * @param request HttpRequest
   * @return HttpResponse
   * @throws Exception
   */
  private HttpResponse execute(HttpHost host, HttpRequest request) throws Exception {
    try {
      return client.execute(host, request);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with target host and context
   *
   * @param host HttpHost
   * @param request HttpRequest
   * @param context HttpContext
   * @return HttpResponse
   * @throws Exception
   */
  private HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context)
      throws Exception {
    try {
      return client.execute(host, request, context);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with a response handler
   *
   * @param request HttpUriRequest
   * @param handler ResponseHandler
   * @return T
   * @throws Exception
   */
  private <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
      throws Exception {
    try {
      // The handler overloads return whatever the handler builds from the response instead of the
      // raw HttpResponse.
      return client.execute(request, handler);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with a response handler and context
   *
   * @param request HttpUriRequest
   * @param handler ResponseHandler
   * @param context HttpContext
   * @return T
   * @throws Exception
   */
  private <T> T execute(
      HttpUriRequest request,
      ResponseHandler<? extends T> handler,
      HttpContext context)
      throws Exception {
    try {
      return client.execute(request, handler, context);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with target host and a response handler
   *
   * @param host HttpHost
   * @param request HttpRequest
   * @param handler ResponseHandler
   * @return T
   * @throws Exception
   */
  private <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler)
      throws Exception {
    try {
      return client.execute(host, request, handler);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Execute an HTTP request with target host, a response handler and context
   *
   * @param host HttpHost
   * @param request HttpRequest
   * @param handler ResponseHandler
   * @param context HttpContext
   * @return T
   * @throws Exception
   */
  private <T> T execute(
      HttpHost host,
      HttpRequest request,
      ResponseHandler<? extends T> handler,
      HttpContext context)
      throws Exception {
    try {
      return client.execute(host, request, handler, context);
    } catch (Exception e) {
      throw new Exception(e);
    }
  }
}
