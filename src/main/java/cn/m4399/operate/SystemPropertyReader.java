package cn.m4399.operate;

import java.lang.reflect.Method;

/**
 * For reading properties of system.
 */
public class SystemPropertyReader {

  public static String get(String key, String defaultValue) {
    String value = "";
    try {
      // SystemProperties is reached through reflection.
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class, String.class);
      // The method is static; the class cannot be instantiated.
      value = (String) get.invoke(null, key, defaultValue);
    } catch (Exception ignore) {
    }
    // Any failure returns "" rather than defaultValue.
    return value;
  }
}
