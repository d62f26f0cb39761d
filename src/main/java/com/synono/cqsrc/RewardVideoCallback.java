/*
 * Tracks one rewarded-video showing: onRewardVerify marks the reward as granted, and onClose
 * reports the outcome to the JavaScript side as a JSON message keyed VIDEO_REWARD. Click,
 * completion and error events are only logged.
 */
package com.synono.cqsrc;

import android.util.Log;

import com.google.gson.JsonObject;
import com.synono.sdk.openapi.base.open.listener.RewardVideoListener;

class RewardVideoCallback implements RewardVideoListener {
    /**
     * Only onRewardVerify sets this, and nothing here clears it, so once true it stays true for
     * the life of this instance.
     */
    private boolean rewardSuccess;
    final MajApplication application;

    RewardVideoCallback(MajApplication majApplication) {
        application = majApplication;
        this.rewardSuccess = false;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.RewardVideoListener
    public void onClick() {
        Log.d("MajApplication", "激励视频被点击");
    }

    @Override // com.synono.sdk.openapi.base.open.listener.RewardVideoListener
    public void onClose() {
        Log.d("MajApplication", "激励视频播放被点击关闭");
        JsonObject rewardVideoObj = new JsonObject();
        rewardVideoObj.addProperty("key", MajApplication.VIDEO_REWARD);
        // If the video closes before onRewardVerify fires, the value is "failed"; verify followed
        // by close gives {"key":VIDEO_REWARD,"value":"success"}.
        rewardVideoObj.addProperty("value", this.rewardSuccess ? "success" : "failed");
        MajApplication.getInstance().onSendJavaScript("onBridgeRecv", rewardVideoObj.toString());
    }

    @Override // com.synono.sdk.openapi.base.open.listener.RewardVideoListener
    public void onComplete() {
        Log.d("MajApplication", "激励视频播放完成");
    }

    @Override // com.synono.sdk.openapi.base.open.listener.RewardVideoListener
    public void onError(int code, String msg) {
        Log.d("MajApplication", "激励视频播放出错: " + msg);
    }

    @Override // com.synono.sdk.openapi.base.open.listener.RewardVideoListener
    public void onRewardVerify() {
        Log.d("MajApplication", "发放激励");
        this.rewardSuccess = true;
    }
}
