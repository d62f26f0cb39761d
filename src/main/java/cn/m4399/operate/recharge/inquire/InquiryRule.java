/*
 * Defines the contract for reading a payment-status reply: parseResult turns the JSON into a
 * result, and getPendingResult gives the report used when polling runs out. The shared reply keys,
 * values and results that the rules compare against live here too.
 */
package cn.m4399.operate.recharge.inquire;

import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

import org.json.JSONObject;

public interface InquiryRule {
    String STAT_KEY = "stat";
    String SUCCESS_VALUE = "success";
    String ERROR_VALUE = "error";

    String ORDER_STAT_KEY = "order_stat";
    String ORDER_STAT_DONE = "1";
    String ORDER_STAT_PENDING = "0";

    String UPSTAT_KEY = "upstat";
    int UPSTAT_DONE = 1;

    /**
     * Code 0 marks success and code 2 processing; InquireTask treats 0 as terminal and 2 as a
     * reason to poll again.
     */
    Result<Void> SUCCESS_RESULT = new Result<>(
            0,
            true,
            ResUtils.getStringId("m4399_pay_status_success_details")
    );
    Result<Void> PROCESSING_RESULT = new Result<>(
            2,
            true,
            ResUtils.getStringId("m4399_pay_status_processing_details")
    );

    Result<Void> parseResult(JSONObject json);

    Result<Void> getPendingResult();
}
