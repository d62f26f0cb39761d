/*
 * Parses a comma list into a sorted list of allowed amounts. It then answers whether an amount is
 * allowed and which allowed amount to round up to; supports and resolveMoneyWithFlags only
 * forward.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A channel's allowed amounts (sdk_allow_money, e.g. "10,50,100"); "0" or empty allows any amount.
 */
public class MoneyLimit {
    public final List<Integer> amounts;

    public MoneyLimit(List<Integer> amounts) {
        this.amounts = amounts;
    }

    public static MoneyLimit parse(String text) {
        List<Integer> amounts = new ArrayList<>();
        // String.valueOf turns null into "null", which fails to parse like any other bad part and
        // is logged and skipped.
        for (String part : String.valueOf(text).split(",")) {
            try {
                int amount = Integer.parseInt(part.trim());
                // Zero and negative amounts are dropped, so "0" leaves the list empty.
                if (amount > 0) {
                    amounts.add(amount);
                }
            } catch (NumberFormatException e) {
                Logger.warn("Bad allowed money: %s", part);
            }
        }
        // Sorting lets resolveMoney take the first match as the smallest.
        Collections.sort(amounts);
        return new MoneyLimit(amounts);
    }

    public boolean allows(int money) {
        return amounts.isEmpty() || amounts.contains(money);
    }

    public boolean supports(int money) {
        return allows(money);
    }

    /** The smallest allowed amount not below money, or -1 when none is. */
    public int resolveMoney(int money) {
        if (amounts.isEmpty()) {
            // With no limits, any amount passes through unchanged.
            return money;
        }
        for (int amount : amounts) {
            if (amount >= money) {
                return amount;
            }
        }
        // For example, with "10,50,100" the value 30 gives 50, 100 gives 100, and 120 gives -1.
        return -1;
    }

    public int resolveMoneyWithFlags(int money) {
        return resolveMoney(money);
    }

    @Override
    public String toString() {
        return "MoneyLimit" + amounts;
    }
}
