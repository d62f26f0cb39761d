/*
 * String helpers: a polynomial hash, a null-or-empty test, a pattern for runs of tabs and line
 * breaks, and styledFormat, which formats a string resource and styles each argument where it
 * lands.
 */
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
        // Same recurrence as String.hashCode, with int overflow wrapping: "ab" gives 31*97+98 =
        // 3105. A null string throws.
        h = 31 * h + val[i];
      }
    }

    return h;
  }

  public static boolean isEmpty(String string) {
    return string == null || string.length() <= 0;
  }

  /**
   * The string resource formatted with the pairs' texts, each text carrying its pair's styles.
   */
  @SafeVarargs
  public static CharSequence styledFormat(int resId, android.util.Pair<String, android.text.style.CharacterStyle[]>... args) {
    Object[] texts = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      texts[i] = args[i].first;
    }
    String plain = ResUtils.format(resId, texts);
    android.text.SpannableString styled = new android.text.SpannableString(plain);
    int from = 0;
    for (android.util.Pair<String, android.text.style.CharacterStyle[]> arg : args) {
      // The search resumes after the previous match, so repeated texts are styled in argument
      // order. A text that is not found leaves from unchanged.
      int at = plain.indexOf(arg.first, from);
      if (at < 0) {
        continue;
      }
      for (android.text.style.CharacterStyle style : arg.second) {
        // wrap gives a fresh span for each range, so one style object can mark several ranges.
        styled.setSpan(android.text.style.CharacterStyle.wrap(style), at, at + arg.first.length(),
            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      from = at + arg.first.length();
    }
    return styled;
  }
}
