package cn.m4399.operate;

import java.util.regex.Pattern;

public class StringUtils {
  public static final Pattern WHITESPACE_PATTERN = Pattern.compile("([\t\r\n])+");

  public static int stringHash(String string) {
    int h = 0;
    int len = string.length();

    if (len > 0) {
      char[] val = string.toCharArray();
      for (int i = 0; i < val.length; i++) {
        // Same polynomial as String.hashCode, overflowing silently; "ab" gives 31*97+98 = 3105,
        // and an empty string gives 0.
        h = 31 * h + val[i];
      }
    }

    return h;
  }

  public static boolean isEmpty(String string) {
    return string == null || string.length() <= 0;
  }
}
