/*
 * Carries an app id, secret, scheme, host and token as final strings. They are set once in the
 * constructor and only read afterwards through plain getters, so a changed credential needs a new
 * instance.
 */
package cn.m4399.operate;

/**
 * Immutable credential set; register() hands this object to Sdk.
 */
public class ConfigInfo {

  private final String id;
  private final String secret;
  private final String scheme;
  private final String host;
  private final String token;

  public ConfigInfo(String id, String secret, String scheme, String host, String token) {
    this.id = id;
    this.secret = secret;
    this.scheme = scheme;
    this.host = host;
    this.token = token;
  }

  public String getId() {
    return id;
  }

  public String getSecret() {
    return secret;
  }

  public String getScheme() {
    return scheme;
  }

  public String getHost() {
    return host;
  }

  public String getToken() {
    return token;
  }

  public void register() {
    Sdk.getInstance().applyAccount(this);
  }

}
