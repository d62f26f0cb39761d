/*
 * Applies TextUtils.isEmpty, which counts both null and zero length as empty, over varargs. It
 * also bundles clipboard, string-resource and date-format shortcuts. Several of the names are
 * aliases that call the same method.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * Emptiness tests over several texts at once.
 */
public final class EmptyChecker {
    private EmptyChecker() {
    }

    /** True when every text is non-empty. */
    public static boolean notEmpty(CharSequence... texts) {
        // Stops at the first empty text, so notEmpty("a", "") is false. With no arguments the loop
        // never runs, so notEmpty() is true.
        for (CharSequence t : texts) {
            if (TextUtils.isEmpty(t)) {
                return false;
            }
        }
        return true;
    }

    /** True when any text is empty. */
    public static boolean isEmpty(CharSequence... texts) {
        // So isEmpty() with no arguments is false.
        return !notEmpty(texts);
    }

    /** True when at least one text is non-empty. */
    public static boolean hasAnyContent(CharSequence... texts) {
        // Stops at the first non-empty text; no arguments give false.
        for (CharSequence t : texts) {
            if (!TextUtils.isEmpty(t)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(CharSequence... texts) { return notEmpty(texts); }
    public static boolean allNotEmpty(CharSequence... texts) { return notEmpty(texts); }
    public static boolean allNonEmpty(CharSequence... texts) { return notEmpty(texts); }

    /** Whether the text is non-empty (logged when empty). */
    public static boolean check(CharSequence text) {
        boolean ok = !TextUtils.isEmpty(text);
        if (!ok) {
            Logger.logError("empty value");
        }
        return ok;
    }

    public static boolean matches(CharSequence text, String regex) {
        // String.matches needs the whole text to match, so "ab" does not match "a"; null gives
        // false.
        return text != null && text.toString().matches(regex);
    }

    /** Puts the text on the clipboard. */
    public static void copy(String text) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) SdkContext.getAppContext()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, the call does nothing.
        if (cm != null) {
            cm.setPrimaryClip(android.content.ClipData.newPlainText("m4399", text));
        }
    }

    public static void copyText(String text) { copy(text); }

    public static String format(int stringId, Object... args) {
        return ResUtils.format(stringId, args);
    }

    public static String getFormattedString(int stringId, Object... args) { return format(stringId, args); }

    public static String formatTime(long millis, String pattern) {
        // Builds a new formatter on each call and uses the default time zone; an invalid pattern
        // makes SimpleDateFormat throw.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new java.util.Date(millis));
    }
}
