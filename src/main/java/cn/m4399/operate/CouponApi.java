/*
 * Asks the coupon endpoint whether the current user has a coupon to use. query posts the device id
 * and the user's state asynchronously, and CouponResult turns the response into the value handed
 * to the callback. The response is accepted only when its code is 200 and a result is present.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

/**
 * Coupon APIs.
 */
public class CouponApi {

  public static final String AVAILABLE_LIST_URL =
      "https://api.example/openapiv2/gbcoupon-availableList.html";

  public static void query(PayCallback<CouponResult> callback) {
    final Map<String, String> params = new HashMap<>();
    params.put("device", AppContext.getInstance().getDeviceId());
    params.put("state", AppContext.getInstance().getUserInfo().state);

    RequestBuilder
        .post()
        .setUrl(AVAILABLE_LIST_URL)
        .addBodyParams(params)
        .executeAsyncAs(CouponResult.class, callback);
  }

  /**
   * Coupon query result.
   */
  public static class CouponResult implements ResponseParser {
    public boolean available;

    @Override
    public boolean isSuccess(int httpCode, JSONObject result) {
      return new JsonValidator().addEquals(200, "code").addExists("result")
          .validate(result);
    }

    @Override
    public void parse(JSONObject content) {
      // A missing available_num counts as 0, so available is true only for a positive count: 3
      // gives true, while 0 or an absent field gives false.
      available = content.optInt("available_num", 0) > 0;
    }
  }
}
