/*
 * Defines long result codes: small generic outcomes, login results, and business-specific codes
 * for session, payment and network cases.
 */
package cn.m4399.operate;

public class ResultCode {
    /**
     * Shares the value 0 with CODE_SUCCESS, so the two cannot be told apart by value.
     */
    public static final long CODE_NONE = 0;
    /* Generic response code. */
    public static final long CODE_SUCCESS = 0;
    public static final long CODE_FAILED = 1;
    public static final long CODE_CANCELLED = 2;
    public static final long CODE_PENDING = 3;

    public static final long CODE_RETRY = 4;

    public static final long CODE_LOGIN_OK = 100001;

    public static final long CODE_LOGIN_CANCEL = 100002;

    /* Response code of special business requirements. */
    public static final long CODE_SESSION_INVALID = -10008l;
    public static final long CODE_PAY_CANCEL = 80101;
    public static final long CODE_PAY_PENDING = 80103;
    public static final long CODE_PAY_FAILED = 80104;

    public static final long CODE_NETWORK_TIMEOUT = 80200;
}
