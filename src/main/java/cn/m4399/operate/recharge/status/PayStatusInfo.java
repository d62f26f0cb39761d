/*
 * Describes one pay status for display. The code picks a row of statusTable holding subject, icon,
 * color and history label resources, while details, tip and the inquiry URL are set separately.
 * Rows run success, cancelled, processing, failed and timeout, and an out-of-range code uses the
 * failed row. The constructor and applyState do the same lookup, and the chained setters let
 * callers build an instance in one expression.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.recharge.RechargeManager;

import java.util.Locale;

public class PayStatusInfo {
    // subject, icon, color, history status
    public static final int[][] statusTable = {
            {
                    ResUtils.getStringId("m4399_pay_status_success_subject"),
                    ResUtils.getDrawableId("m4399_pay_status_success_ic"),
                    ResUtils.getColorId("m4399_pay_status_success_color"),
                    ResUtils.getStringId("m4399_pay_history_status_success")
            }, {
                    ResUtils.getStringId("m4399_pay_status_cancelled_subject"),
                    ResUtils.getDrawableId("m4399_pay_status_failure_ic"),
                    ResUtils.getColorId("m4399_pay_status_failed_color"),
                    ResUtils.getStringId("m4399_pay_history_status_unfinished")
            }, {
                    ResUtils.getStringId("m4399_pay_status_processing_subject"),
                    ResUtils.getDrawableId("m4399_pay_status_processing_ic"),
                    ResUtils.getColorId("m4399_pay_status_processing_color"),
                    ResUtils.getStringId("m4399_pay_history_status_unfinished")
            }, {
                    ResUtils.getStringId("m4399_pay_status_failed_subject"),
                    ResUtils.getDrawableId("m4399_pay_status_failure_ic"),
                    ResUtils.getColorId("m4399_pay_status_failed_color"),
                    ResUtils.getStringId("m4399_pay_history_status_failed")
            }, {
                    ResUtils.getStringId("m4399_pay_status_timeout_subject"),
                    ResUtils.getDrawableId("m4399_pay_status_failure_ic"),
                    ResUtils.getColorId("m4399_pay_status_failed_color"),
                    ResUtils.getStringId("m4399_pay_history_status_unfinished")
            }
    };

    /**
     * Keeps the value passed in even when out of range; only the table lookup is clamped, so code
     * 7 shows the failed row while code stays 7.
     */
    public int code;
    public String subject;
    public String details;
    public String tip;
    public int icon;
    public int color;
    public String inquiryUrl;
    public int historyLabel;

    public PayStatusInfo(int code) {
        this.code = code;
        if (!(code > -1 && code < statusTable.length)) {
            code = 3;
        }

        int[] values = statusTable[code];
        subject = ResUtils.getString(values[0]);
        icon = values[1];
        color = values[2];
        historyLabel = values[3];
    }

    /**
     * 0 and 2 are the success and processing rows of statusTable.
     */
    public boolean isSuccessOrProcessing() {
        return code == 0 || code == 2;
    }

    /**
     * A set inquiryUrl wins; otherwise a display query is built from the session's order number,
     * like "...?ac=display&porder=" plus that number, with Locale.US so the format ignores the
     * device locale.
     */
    public String getInquiryUrl() {
        if (!TextUtils.isEmpty(inquiryUrl)) {
            return inquiryUrl;
        }

        return String.format(Locale.US, "%s?ac=display&porder=%s",
                "https://pay.example/sdk_pay_notify.php", RechargeManager.getInstance().getSession().getOrderNo());
    }

    @Override
    public String toString() {
        return "PayStatus{" +
                "code=" + code +
                ", subject='" + subject + '\'' +
                ", details='" + details + '\'' +
                ", tip='" + tip + '\'' +
                ", icon=" + icon +
                ", color=" + color +
                ", inquiryUrl='" + inquiryUrl + '\'' +
                '}';
    }

    public void setInquiryUrl(String inquiryUrl) {
        this.inquiryUrl = inquiryUrl;
    }

    public PayStatusInfo setDetails(String details) {
        this.details = details;
        return this;
    }

    public PayStatusInfo setDetailsResId(int resId) {
        this.details = ResUtils.getString(resId);
        return this;
    }

    public PayStatusInfo setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public PayStatusInfo setTipResId(int resId) {
        this.tip = ResUtils.getString(resId);
        return this;
    }

    /**
     * Repeats the constructor's lookup on an existing instance; details, tip and inquiryUrl keep
     * their values.
     */
    public PayStatusInfo applyState(int state) {
        this.code = state;
        if (!(state > -1 && state < statusTable.length)) {
            state = 3;
        }

        int[] values = statusTable[state];
        subject = ResUtils.getString(values[0]);
        icon = values[1];
        color = values[2];
        historyLabel = values[3];
        return this;
    }
}
