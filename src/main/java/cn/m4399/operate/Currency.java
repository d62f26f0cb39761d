/*
 * Pairs a currency name with its rate, which parse() reads from JSON with fallbacks.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The game's currency: its name and how many units one yuan buys (coupon quota times rate).
 */
public class Currency {
    public final String name;
    public final int rate;

    public Currency(String name, int rate) {
        this.name = name;
        this.rate = rate;
    }

    /** Reads {"name": ..., "rate": ...}; null gives an unnamed currency at rate 1. */
    public static Currency parse(JSONObject json) {
        if (json == null) {
            return new Currency("", 1);
        }
        // A missing or non-numeric rate becomes 1, and a missing name becomes an empty string.
        return new Currency(json.optString("name", ""), json.optInt("rate", 1));
    }
}
