/*
 * Collects details of an SDK error through chained setters and posts them to REPORT_URL. The
 * setters fill a map of extras (entry, URL, user agent, status code, intent data, error response).
 * report then sends the action, the current time and the device info as form fields, with the
 * extras and any params as one JSON string under "detail", and only logs the response.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;

public class ErrorReport {
  public static final String REPORT_URL =
      "https://report.example/playtime/report_error.html";

  private String action;
  private final Map<String, String> extras = new HashMap<>();
  /**
   * Any object placed under "params" inside the detail JSON; left out when null.
   */
  private Object params;

  public ErrorReport setAction(String action) {
    this.action = action;
    return this;
  }

  /**
   * Page entry
   */
  public ErrorReport setEntry(String entry) {
    // All three setEntry overloads write the one "entry" key, and both setErrorResponse overloads
    // write the one "errorResponse" key, so the last call wins.
    extras.put("entry", entry);
    return this;
  }

  public ErrorReport setErrorResponse(String errorResponse) {
    extras.put("errorResponse", errorResponse);
    return this;
  }

  public ErrorReport setUrl(String url) {
    extras.put("url", url);
    return this;
  }

  public ErrorReport setUa(String ua) {
    extras.put("ua", ua);
    return this;
  }

  public ErrorReport setParams(Object params) {
    this.params = params;
    return this;
  }

  public ErrorReport setStatusCode(final int statusCode) {
    extras.put("statusCode", String.valueOf(statusCode));
    return this;
  }

  public ErrorReport setErrorResponse(final Throwable errorResponse) {
    extras.put("errorResponse", errorResponse.toString());
    return this;
  }

  public ErrorReport setIntent(Intent intent) {
    // A null intent changes nothing. Otherwise the package is always stored, possibly as null,
    // while the intent extras are stored only when present.
    if (intent != null) {
      if (intent.getExtras() != null) {
        extras.put("intentExtras", intent.getExtras().toString());
      }
      extras.put("package", intent.getPackage());
    }
    return this;
  }

  public ErrorReport setEntry(Fragment fragment) {
    if (fragment != null) {
      extras.put("entry", fragment.getClass().getSimpleName());
    }
    return this;
  }

  public ErrorReport setEntry(Activity activity) {
    if (activity != null) {
      extras.put("entry", activity.getClass().getSimpleName());
    }
    return this;
  }

  public void report() {
    Map<String, String> params = new HashMap<>();
    params.put("action", action);
    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
    params.put("device", AppContext.getInstance().getDeviceInfo());
    // A JSON copy of the extras map. The params go only into this copy, so the builder's own map
    // is left as it was.
    JSONObject extras = new JSONObject(this.extras);
    try {
      if (this.params != null) {
        extras.put("params", this.params);
      }
    } catch (JSONException e) {
      // If putting params fails, the stack trace is printed and the report is still sent without
      // them.
      e.printStackTrace();
    }
    params.put("detail", extras.toString());

    RequestBuilder.post()
        .setUrl(REPORT_URL)
        .addBodyParams(params)
        .executeAsyncAs(
            AuthResponse.class,
            new PayCallback<AuthResponse>() {
              @Override
              public void onResult(Result<AuthResponse> result) {
                Logger.verbose("Report SDK exception: %s", result.toString());
              }
            });
  }
}
