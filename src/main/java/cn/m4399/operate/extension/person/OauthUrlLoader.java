/*
 * Requests a primary and a backup address for a given page type from the GET_URL endpoint, sending
 * the current device and login state. fetchUrl posts the request, and OauthUrlInfo is filled from
 * the JSON reply. On success, both addresses go to OauthRequest.validateLoginUrls, which delivers
 * the final String result to the caller's callback. fetchUrlWithDialog wraps fetchUrl: it shows a
 * loading dialog before the request and dismisses it before passing the result on.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.account.OauthRequest;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OauthUrlLoader {
  /**
   * The api returning a url and a backup url for the requested type.
   */
  public static final String GET_URL = "https://m.sdk-api.example/openapiv2/oauth-geturl.html";

  /**
   * Holds the two addresses from the GET_URL reply, which reach fetchUrl's callback as the result
   * data.
   */
  public static class OauthUrlInfo implements ResponseParser {
    public String url, urlBackup;

    @Override
    public void parse(JSONObject json) {
      // optString yields an empty string for a missing key, so neither field is null after
      // parsing.
      url = json.optString("url");
      urlBackup = json.optString("url_backup");
    }

    // 检查返回是否可以被解析为一个个人中心各项地址的数据
    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
      // Only HTTP 200 with a body counts as success; anything else takes the failure branch in
      // fetchUrl.
      return statusCode == 200 && json != null;
    }
  }

  /**
   * Fetch given address with {@link ProgressDialog} for user interaction.
   *
   * @param activity, The {@link Activity} that shows the loading dialog while requesting.
   */
  public static void fetchUrlWithDialog(final Activity activity, String type,
    final PayCallback<String> callback) {
    // If the activity is invalid, it returns without calling the callback, so the caller gets no
    // result at all in that case.
    if (!ActivityUtils.isValid(activity)) {
      return;
    }
    final ProgressDialog loading =
      new ProgressDialog(activity, ResUtils.getStringId("m4399_ope_loading"));
    loading.show();

    fetchUrl(type, new PayCallback<String>() {
      @Override
      public void onResult(Result<String> result) {
        // The dialog is dismissed only if it is still showing when the result arrives.
        if (loading.isShowing()) {
          loading.dismiss();
        }

        // The callback runs after the dialog is gone and gets the same result that fetchUrl
        // produced.
        callback.onResult(result);
      }
    });
  }

  /**
   * Fetch the address of the given type, trying its backup address as well.
   */
  public static void fetchUrl(String type, final PayCallback<String> callback) {
    Map<String, String> params = new HashMap<>();
    // device and state identify the session and require user info to be present; type chooses
    // which address the server returns; top_bar is always sent as "1".
    params.put("device", AppContext.getInstance().getDevice());
    params.put("state", AppContext.getInstance().getUserInfo().state);
    params.put("type", type);
    params.put("top_bar", "1");

    RequestBuilder.post()
      .setUrl(GET_URL)
      .addBodyParams(params)
      .executeAsyncAs(OauthUrlInfo.class,
        new PayCallback<OauthUrlInfo>() {
          @Override
          public void onResult(Result<OauthUrlInfo> result) {
            if (result.isSuccess()) {
              // Both addresses are handed on, and validateLoginUrls becomes responsible for
              // calling callback.
              new OauthRequest().validateLoginUrls(
                result.getData().url, result.getData().urlBackup, callback);
            } else {
              // The failed result is wrapped as a Result<String> so it matches the caller's
              // callback type.
              callback.onResult(new Result<String>(result));
            }
          }
        });
  }
}
