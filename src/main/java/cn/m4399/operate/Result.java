/*
 * Carries an operation's outcome as a code, a success flag and a message, with optional typed
 * data. Codes 0 to 9 name general states and 181 to 188 mark network errors; the constructors can
 * copy another result or resolve a message from a resource id.
 */
package cn.m4399.operate;

import java.io.Serializable;

/** An Entity that holds a result, contains the code, message and other data if exists. */
public class Result<Data> implements Serializable {
    public static final int CODE_INIT = 0;
    public static final int CODE_CANCELLED = 1;
    public static final int CODE_RETRY = 2;
    public static final int CODE_FAILED_OVER = 3;
    public static final int CODE_TIMEOUT = 4;
    public static final int CODE_NO_NETWORK = 5;
    public static final int CODE_PAY_PENDING = 6;
    public static final int CODE_PAY_DONE = 7;
    public static final int CODE_LOGIN_EXPIRED = 8;
    public static final int CODE_UNKNOWN = 9;

    /**
     * Network error codes follow this base: FIRST is 181 and EIGHTH is 188, while 180 itself is
     * not a network error.
     */
    public static final int CODE_SERVER_ERROR = 180;
    public static final int CODE_NETWORK_ERROR_FIRST = CODE_SERVER_ERROR + 1;
    public static final int CODE_NETWORK_ERROR_SECOND = CODE_SERVER_ERROR + 2;
    public static final int CODE_NETWORK_ERROR_THIRD = CODE_SERVER_ERROR + 3;
    public static final int CODE_NETWORK_ERROR_FOURTH = CODE_SERVER_ERROR + 4;
    public static final int CODE_NETWORK_ERROR_FIFTH = CODE_SERVER_ERROR + 5;
    public static final int CODE_NETWORK_ERROR_SIXTH = CODE_SERVER_ERROR + 6;
    public static final int CODE_NETWORK_ERROR_SEVENTH = CODE_SERVER_ERROR + 7;
    public static final int CODE_NETWORK_ERROR_EIGHTH = CODE_SERVER_ERROR + 8;

    /**
     * Shared instances: SUCCESS uses CODE_INIT with success true, and FAILED uses CODE_FAILED_OVER
     * with success false.
     */
    public static final transient Result<Void> SUCCESS = new Result<Void>(CODE_INIT, true, "success");
    public static final transient Result<Void> FAILED = new Result<Void>(CODE_FAILED_OVER, false, "failed");

    public final int code;
    public final String message;
    public final boolean success;
    /**
     * Transient, so data is dropped on serialization and a deserialized result has null data.
     */
    public transient Data data;

    public Result(int code, boolean success, String message) {
        this.code = code;
        this.message = message;
        this.success = success;
    }

    /**
     * Copies code, message and flag but not data, which stays null; this lets a result of one data
     * type be restated as another.
     */
    public Result(Result<?> other) {
        this.code = other.code;
        this.message = other.message;
        this.success = other.success;
    }

    public Result(Result<?> other, Data data) {
        this(other);
        this.data = data;
    }

    /**
     * The int is a resource id, turned into text through ResUtils.getString.
     */
    public Result(int code, boolean success, int message) {
        this(code, success, ResUtils.getString(message));
    }

    public Result(int code, boolean success, String message, Data data) {
        this(code, success, message);
        this.data = data;
    }

    public Result(int code, boolean success, int message, Data data) {
        this(code, success, message);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public boolean isNetworkError() {
        // The range is inclusive: 181 and 188 return true, while 180 and 189 return false.
        return code >= CODE_NETWORK_ERROR_FIRST && code <= CODE_NETWORK_ERROR_EIGHTH;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public final Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                ", mSuccess=" + success +
                ", mData=" + data +
                '}';
    }
}
