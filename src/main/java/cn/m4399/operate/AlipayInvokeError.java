/*
 * Collects the details of a failed Alipay call through chained setters that each return this.
 * commit(), called last, hands them to ErrorReport's report().
 */
package cn.m4399.operate;

/**
 * Report of a failed Alipay call: an ErrorReport under the names AliPayChannel calls.
 */
public class AlipayInvokeError extends ErrorReport {

    public AlipayInvokeError action(String action) {
        setAction(action);
        return this;
    }

    public AlipayInvokeError data(Object params) {
        setParams(params);
        return this;
    }

    public AlipayInvokeError message(String message) {
        setErrorResponse(message);
        return this;
    }

    public AlipayInvokeError code(int code) {
        setStatusCode(code);
        return this;
    }

    public void commit() {
        report();
    }
}
