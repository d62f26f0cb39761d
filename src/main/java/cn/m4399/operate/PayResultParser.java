/*
 * Turns a semicolon-separated payment result string of key={value} items into a map. parseResult
 * starts from a map with the cancelled status and replaces it only if parsing succeeds. As a
 * result, malformed or null input yields the cancelled status instead of an exception.
 */
package cn.m4399.operate;

import com.synono.sdk.core.channel.m4399.union.ResultStatus;

import java.util.HashMap;
import java.util.Map;

public final class PayResultParser {

  public static final String KEY_RESULT_STATUS = "resultStatus";
  public static final String KEY_MEMO = "memo";
  public static final String KEY_RESULT = "result";

  public static Map<String, String> cancelledResult() {
    ResultStatus status = ResultStatus.fromCode(ResultStatus.CANCELED.code);
    Map<String, String> result = new HashMap<String, String>();
    result.put(KEY_RESULT_STATUS, Integer.toString(status.code));
    result.put(KEY_MEMO, status.memo);
    result.put(KEY_RESULT, "");

    return result;
  }

  public static Map<String, String> parseResultMap(String rawResult) {
    // Example: "a={1};b={x}" splits into two items and gives a → 1 and b → x. A ';' inside a value
    // would split that item apart.
    String[] tempResult = rawResult.split(";");
    Map<String, String> items = new HashMap<String, String>();
    for (String item : tempResult) {
      // An item without "={" makes indexOf return -1, so substring throws, and parseResult catches
      // that.
      String key = item.substring(0, item.indexOf("={"));
      items.put(key, extractField(item, key));
    }

    return items;
  }

  public static String extractField(String rawResult, String key) {
    String prefix = key + "={";
    return rawResult.substring(
        rawResult.indexOf(prefix) + prefix.length(), rawResult.lastIndexOf("}"));
  }

  public static Map<String, String> parseResult(String rawResult) {
    Map<String, String> result = cancelledResult();
    try {
      result = parseResultMap(rawResult);
    } catch (Throwable e) {
      Logger.logErrorWithThrowable(e, "biz FormatResultEx");
    }

    return result;
  }
}
