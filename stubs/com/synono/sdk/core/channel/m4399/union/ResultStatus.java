/*
 * Only one constant exists, so fromCode's loop can only ever land on CANCELED.
 */
package com.synono.sdk.core.channel.m4399.union;

/**
 * Stand-in for Alipay's pay result statuses (billing, outside code): the one status the code
 * names, the player cancelling (6001, unpaid); fromCode answers it for any code.
 */
public enum ResultStatus {
    CANCELED(6001, "用户取消");

    public final int code;
    public final String memo;

    ResultStatus(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public static ResultStatus fromCode(int code) {
        for (ResultStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return CANCELED;
    }
}
