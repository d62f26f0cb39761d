/*
 * Events of a reward video shown by ADBaseProxy.showRewardVideo, plus errors.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface RewardVideoListener {
    void onClick();

    void onComplete();

    void onRewardVerify();

    void onClose();

    void onError(int code, String msg);
}
