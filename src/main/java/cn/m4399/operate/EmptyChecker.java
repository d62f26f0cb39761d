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
        for (CharSequence t : texts) {
            if (TextUtils.isEmpty(t)) {
                return false;
            }
        }
        return true;
    }

    /** True when any text is empty. */
    public static boolean isEmpty(CharSequence... texts) {
        return !notEmpty(texts);
    }

    /** True when at least one text is non-empty. */
    public static boolean hasAnyContent(CharSequence... texts) {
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
}
