/*
 * Wraps one shared java.util.Random for id suffixes, booleans and bounded ints.
 */
package cn.m4399.operate.recharge.coupon;

import java.util.Locale;
import java.util.Random;

/**
 * Random values for the generated test coupons of CachedCouponManager.
 */
public final class RandomHelper {
    private static final Random RANDOM = new Random();

    private RandomHelper() {
    }

    /** Four random digits, appended to a time stamp to make an id. */
    public static String randomSuffix() {
        // Zero-padded to four digits, so a draw of 7 gives "0007" and every suffix has the same
        // length.
        return String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    public static boolean nextBoolean() {
        return RANDOM.nextBoolean();
    }

    /** A value from min (inclusive) to max (exclusive). */
    public static int nextInt(int min, int max) {
        // max must exceed min, because Random.nextInt throws for a bound of zero or less. For
        // example, nextInt(5, 8) yields 5, 6 or 7.
        return min + RANDOM.nextInt(max - min);
    }
}
