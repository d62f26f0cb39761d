/*
 * Polls a payment-status URL on a background executor, one request per attempt, and reports the
 * outcome to a PayCallback on the main looper. Each startInquiry call uses up one of
 * remainingRetries and runs an InquiryCallable. One second later it either delivers a terminal
 * result (code 0 or 3) or starts the next attempt. When no attempts remain, the last recorded
 * result picks the final report: the processing result if nothing was recorded, a no-connection
 * message after a network error, or otherwise the rule's pending result. After a terminal result
 * the callback is swapped for one that ignores results.
 */
package cn.m4399.operate.recharge.inquire;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InquireTask {

    /**
     * Bound to the main looper, so the one-second check, retries and callbacks all run on the UI
     * thread.
     */
    public final Handler handler;
    /**
     * Most recent checked attempt result, used by the exhaustion branch to choose its final
     * report; stays null until an attempt finishes in time.
     */
    public Result<Void> lastResult;
    public PayCallback<Void> callback;

    public static final Result<Void> PROCESSING_RESULT = new Result<>(
            2,
            true,
            ResUtils.getStringId("m4399_pay_status_processing_details")
    );

    public static final int MAX_RETRIES = 1;
    /**
     * Attempts left, starting at maxRetries (the channel's inquiryDuration in InquiryFragment) and
     * decremented before each request; e.g. 3 gives three requests, and the fourth call makes the
     * final report.
     */
    public final AtomicInteger remainingRetries;

    public final String inquiryUrl;
    public final InquiryRule rule;

    public InquireTask(int maxRetries, String url, InquiryRule rule, PayCallback<Void> callback) {
        this.remainingRetries = new AtomicInteger(maxRetries);
        this.inquiryUrl = url;
        this.rule = rule;
        Logger.printDebug("======> %s", this.toString());

        this.handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "Inquiry{" +
                "mInquiryUrl='" + inquiryUrl + '\'' +
                ", mRule=" + rule +
                ", mTimeout=" + remainingRetries +
                '}';
    }

    public class InquiryCallable implements Callable<Result<Void>> {

        /**
         * Built when the callable is created, so each attempt gets a new builder for the same URL.
         */
        public final RequestBuilder request = RequestBuilder.get().setUrl(getInquiryUrl(InquireTask.this));

        @Override
        public Result<Void> call() {
            Response response = request.execute();
            // A nonzero status code or a missing JSON body becomes a non-success result whose code
            // is neither 0 nor 3, so the task retries while attempts remain.
            if (response.getStatusCode() != 0) {
                return new Result<>(
                        188,
                        false,
                        ResUtils.getStringId("m4399_pay_status_processing_details")
                );
            }
            JSONObject json = response.getJson();
            return json != null ? getRule(InquireTask.this).parseResult(json) : new Result<>(
                    185,
                    false,
                    ResUtils.getStringId("m4399_pay_status_processing_details")
            );
        }
    }

    public void startInquiry() {
        final InquiryCallable task = new InquiryCallable();
        final FutureTask<Result<Void>> post = new FutureTask<>(task);
        // The decrement comes before the request, so the tips line in InquiryFragment already
        // shows the reduced count during the attempt.
        if (remainingRetries.get() > 0) {
            remainingRetries.addAndGet(-1);
            SdkContext.getExecutor().execute(post);

            // Each attempt gets one second: an unfinished request is cancelled with interrupt and
            // the next attempt begins, leaving lastResult unchanged for that attempt.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (post.isDone()) {
                        Result<Void> result;
                        try {
                            result = post.get();
                            // A null result or an exception from get falls back to the processing
                            // result, which is not terminal and leads to another attempt.
                            if (result == null) {
                                result = getPendingResult();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = getPendingResult();
                        }
                        lastResult = result;
                        // Codes 0 and 3 end polling: the owner receives the result once, then the
                        // replacement callback drops any later report.
                        if (result.getCode() == 0
                                || result.getCode() == 3) {
                            callback.onResult(result);
                            callback = new PayCallback<Void>() {
                                @Override
                                public void onResult(Result<Void> result) {
                                    // deaf callback, drop.
                                }
                            };
                        } else {
                            startInquiry();
                        }
                    } else {
                        post.cancel(true);
                        startInquiry();
                    }
                }
            }, 1000L);
        } else {
            // Final report once attempts are used up: null means no attempt finished in time; a
            // network error becomes the no-connection message with code 2; anything else yields
            // the rule's pending result, e.g. code 1 with timeout text for TimeoutUpstatRule.
            if (lastResult == null) {
                lastResult = PROCESSING_RESULT;
            } else if (lastResult.isNetworkError()) {
                lastResult = new Result<>(
                        2,
                        true,
                        ResUtils.getStringId("m4399_network_error_no_connection")
                );
            } else {
                lastResult = rule.getPendingResult();
            }

            callback.onResult(lastResult);
        }
    }

    public int getRemainingRetries() {
        return remainingRetries.get();
    }

    public static Result<Void> getPendingResult() {
        return PROCESSING_RESULT;
    }

    /**
     * Static accessors for the task's fields; setLastResult and setCallback return the value they
     * store.
     */
    public static InquiryRule getRule(InquireTask self) {
        return self.rule;
    }

    public static String getInquiryUrl(InquireTask self) {
        return self.inquiryUrl;
    }

    public static Result<Void> setLastResult(InquireTask self, Result<Void> result) {
        self.lastResult = result;
        return result;
    }

    public static PayCallback<Void> getCallback(InquireTask self) {
        return self.callback;
    }

    public static PayCallback<Void> setCallback(
            InquireTask self,
            PayCallback<Void> cb
    ) {
        self.callback = cb;
        return cb;
    }
}
