/*
 * Builds the JSON body for the cashier main page by passing the "cashier" and "main" keys to
 * JsonRequest.create.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the cashier main page.
 */
public final class CashierMainRequest extends JsonRequest {

    @Override
    public final JSONObject buildCashierMain() throws JSONException {
        return JsonRequest.create("cashier", "main");
    }
}
