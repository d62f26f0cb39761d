/*
 * Maps pay channel ids to the rule that reads a payment-status JSON reply, and builds the failure
 * reason text. getRule looks up the channel id in RULES and creates a fresh rule instance, or
 * returns null for unknown ids, which InquiryFragment treats as no inquiry possible. Each rule
 * turns a reply into code 0 success, a code 3 failure carrying the server's reason, or the shared
 * processing result. Every rule reads the stat, upstat and order_stat keys with defaults that
 * count a missing key as not done. The rules differ in which keys they require and in how a
 * non-success stat is treated, and TimeoutUpstatRule also has its own pending result.
 */
package cn.m4399.operate.recharge.inquire;

import android.text.TextUtils;

import cn.m4399.operate.Instances;
import cn.m4399.operate.Registry;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

import java.util.Map;

import org.json.JSONObject;

public class InquireParams {
    /**
     * Channel ids are matched as exact strings, e.g. "54" selects TimeoutUpstatRule while an
     * unlisted id such as "55" yields no rule.
     */
    public static final Map<String, Class<? extends InquiryRule>> RULES = new Registry<String, Class<? extends InquiryRule>>()
            .put("0", InquireParams.BasicRule.class)
            .put("39", InquireParams.TimeoutUpstatRule.class)
            .put("54", InquireParams.TimeoutUpstatRule.class)
            .put("77", InquireParams.UpstatAndOrderRule.class)
            .put("126", InquireParams.UpstatAndOrderRule.class)
            .put("136", InquireParams.UpstatAndOrderRule.class)
            .put("222", InquireParams.OrderStatRule.class)
            .put("160", InquireParams.OrderStatRule.class)
            .put("161", InquireParams.UpstatOrderRule.class)
            .put("162", InquireParams.UpstatOrderRule.class)
            .put("163", InquireParams.UpstatOrderRule.class).toMap();

    /**
     * Success needs stat success plus upstat 1 and order_stat "1" together; a success stat with
     * either flag unset keeps polling, and any other stat is a terminal failure with the server's
     * reason. E.g. {"stat":"success","upstat":1,"order_stat":"0"} gives processing, not failure.
     */
    public static class UpstatOrderRule implements InquiryRule {

        @Override
        public Result<Void> parseResult(JSONObject json) {
            //{"stat":"success","order_stat":"1","upstat":1}
            if (SUCCESS_VALUE.equals(json.optString(STAT_KEY, ERROR_VALUE))) {
                if (UPSTAT_DONE == json.optInt(UPSTAT_KEY, 0)
                        && ORDER_STAT_DONE.equals(json.optString(ORDER_STAT_KEY, ORDER_STAT_PENDING))) {
                    // 订单支付成功
                    return SUCCESS_RESULT;
                } else {
                    return PROCESSING_RESULT;
                }
            } else {
                return new Result<>(
                        3,
                        false,
                        getErrorMessage(json)
                );
            }
        }

        @Override
        public Result<Void> getPendingResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Only order_stat is checked: under a success stat, "1" means success and anything else is a
     * terminal failure; a stat other than success, including a missing one, counts as still
     * processing.
     */
    public static class OrderStatRule implements InquiryRule {
        @Override
        public Result<Void> parseResult(JSONObject json) {
            if (SUCCESS_VALUE.equals(json.optString(STAT_KEY, ERROR_VALUE))) {
                if (ORDER_STAT_DONE.equals(json.optString(ORDER_STAT_KEY, ORDER_STAT_PENDING))) {
                    return SUCCESS_RESULT;
                } else {
                    return new Result<>(
                            3,
                            false,
                            getErrorMessage(json)
                    );
                }
            } else {
                return PROCESSING_RESULT;
            }
        }

        @Override
        public Result<Void> getPendingResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Waits for upstat 1 before judging the order: only then does order_stat "1" give success and
     * any other value a failure; every other reply, including a non-success stat, keeps polling.
     */
    public static class UpstatAndOrderRule implements InquiryRule {
        @Override
        public Result<Void> parseResult(JSONObject json) {
            if (SUCCESS_VALUE.equals(json.optString(STAT_KEY, ERROR_VALUE))) {
                if (UPSTAT_DONE == json.optInt(UPSTAT_KEY, 0)) {
                    if (ORDER_STAT_DONE.equals(json.optString(ORDER_STAT_KEY, ORDER_STAT_PENDING))) {
                        return SUCCESS_RESULT;
                    } else {
                        return new Result<>(
                                3,
                                false,
                                getErrorMessage(json)
                        );
                    }
                }
            }

            return PROCESSING_RESULT;
        }

        @Override
        public Result<Void> getPendingResult() {
            return PROCESSING_RESULT;
        }
    }

    /**
     * Judges replies the same way as UpstatAndOrderRule, but its pending result is code 1 with the
     * timeout text instead of the processing result.
     */
    public static class TimeoutUpstatRule implements InquiryRule {

        @Override
        public Result<Void> parseResult(JSONObject json) {
            if (SUCCESS_VALUE.equals(json.optString(STAT_KEY, ERROR_VALUE))) {
                if (UPSTAT_DONE == json.optInt(UPSTAT_KEY, 0)) {
                    if (ORDER_STAT_DONE.equals(json.optString(ORDER_STAT_KEY, ORDER_STAT_PENDING))) {
                        return SUCCESS_RESULT;
                    } else {
                        return new Result<>(
                                3,
                                false,
                                getErrorMessage(json)
                        );
                    }
                }

                return PROCESSING_RESULT;
            }

            return PROCESSING_RESULT;
        }

        @Override
        public Result<Void> getPendingResult() {
            return new Result<>(
                    1,
                    false,
                    ResUtils.getStringId("m4399_pay_status_timeout_details")
            );
        }
    }

    /**
     * Same decision as OrderStatRule: under a success stat, order_stat "1" is success and any
     * other value a failure, while a non-success stat keeps polling.
     */
    public static class BasicRule implements InquiryRule {
        @Override
        public Result<Void> parseResult(JSONObject json) {
            if (SUCCESS_VALUE.equals(json.optString(STAT_KEY, ERROR_VALUE))) {
                if (ORDER_STAT_DONE.equals(json.optString(ORDER_STAT_KEY, ORDER_STAT_PENDING))) {
                    return SUCCESS_RESULT;
                } else {
                    return new Result<>(
                            3,
                            false,
                            getErrorMessage(json)
                    );
                }

            } else {
                return PROCESSING_RESULT;
            }
        }

        @Override
        public Result<Void> getPendingResult() {
            return PROCESSING_RESULT;
        }
    }

    public static String getErrorMessage(JSONObject json) {
        return parseReason(json);
    }

    // msg 与 error_msg 拼接为原因，为空或 "null" 时使用默认文案
    public static String parseReason(JSONObject json) {
        // The two fields are joined with no separator, e.g. msg "A" and error_msg "B" give "AB";
        // the "null" test matches only when the joined text is exactly that word.
        String reason = json.optString("msg", "")
                + json.optString("error_msg", "");
        if (TextUtils.isEmpty(reason) || reason.equals("null")) {
            reason = ResUtils.getString(
                    ResUtils.getStringId("m4399_pay_status_failed_details_unknown")
            );
        }

        return reason;
    }

    /**
     * Returns a new instance per call via Instances.newInstance; null means the channel id has no
     * entry in RULES.
     */
    public static InquiryRule getRule(String channelId) {
        Class<? extends InquiryRule> rule = RULES.get(channelId);
        if (rule != null) {
            return Instances.newInstance(rule);
        }

        return null;
    }
}
