/*
 * Model of a login response. isSuccess accepts HTTP 200 with code 100 or 100001 and a non-null
 * result, and stores code in the object. parse then reads that code: it fills uid and tokens for
 * 100, and otherwise a phone number and an account list. isSuccess must therefore run before
 * parse.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/**
 * User model parsed from login responses.
 */
public class UserInfo3 implements ResponseParser {
  /**
   * Only appended to, never cleared, so parsing twice on one instance adds the accounts again.
   */
  public final List<ConfigInfo> accounts = new ArrayList<>();

  public String uid;
  public int code;
  public String accessToken;
  public String refreshToken;
  public String phone;
  public boolean registered;

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public boolean isRegistered() {
    return registered;
  }

  public String getUid() {
    return uid;
  }

  @Override
  public String toString() {
    return "User{" + "uid='" + uid + '\'' + ", code='" + code + '\'' + ", accessToken='"
        + accessToken + '\'' + ", refreshToken='" + refreshToken + '\'' + ", register='"
        + registered + '\'' + '}';
  }

  @Override
  public boolean isSuccess(int httpCode, JSONObject result) {
    // 100001 表示返回的是账号列表。
    code = result.optInt("code");
    return httpCode == 200
        && (code == 100 || code == 100001) && !result.isNull("result");
  }

  @Override
  public void parse(JSONObject result) {
    if (code == 100) {
      uid = result.optString("uid");
      accessToken = result.optString("accessToken");
      refreshToken = result.optString("refreshToken");
      // Only a register value of 1 counts as registered; a missing value gives 0 and false.
      registered = result.optInt("register", 0) == 1;
      return;
    }

    // A fixed default string is used when phone is absent.
    phone = result.optString("phone", "1**********");
    final JSONArray data = result.optJSONArray("data");
    if (data == null) {
      return;
    }

    for (int i = 0; i < data.length(); i++) {
      final JSONObject resultView = data.optJSONObject(i);
      // Entries that are not objects are skipped instead of stopping the loop.
      if (resultView != null) {
        accounts.add(new ConfigInfo(resultView.optString("uid"),
            resultView.optString("username"),
            resultView.optString("nick"),
            resultView.optString("loginTime"),
            resultView.optString("sface")));
      }
    }
  }
}
