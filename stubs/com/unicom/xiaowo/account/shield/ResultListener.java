package com.unicom.xiaowo.account.shield;

/** Stand-in for the UniAccountHelper SDK's answer listener (JSON text). */
public interface ResultListener {
    void onResult(String result);
}
