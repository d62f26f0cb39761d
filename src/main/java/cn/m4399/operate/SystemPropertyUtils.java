/*
 * Removes a JVM system property, ignoring any Throwable, and always returns an empty string rather
 * than the old value.
 */
package cn.m4399.operate;

public final class SystemPropertyUtils {

    public static String clearSystemProperty(String key) {
        String value = "";
        try {
            System.clearProperty(key);
        } catch (Throwable e) {
            // ignore
        }
        return value;
    }

}
