/*
 * Preload listener that preLoadRewardVideo passes to the SDK with placement "main". Each of its
 * five callbacks only writes a debug log under the "MajApplication" tag, covering the start,
 * success, failure and the two error forms. A failed preload therefore changes nothing else in the
 * app. Whether showRewardVideo later succeeds is reported separately through RewardVideoCallback.
 */
package com.synono.cqsrc;

import android.support.annotation.NonNull;
import android.util.Log;

import com.synono.sdk.openapi.base.open.listener.PreLoadADListener;

class RewardVideoPreLoadListener implements PreLoadADListener {
    final MajApplication application;

    RewardVideoPreLoadListener(MajApplication application) {
        this.application = application;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.d("MajApplication", "预加载激励视频广告错误：code：" + errorCode + " | msg：" + errorMsg);
    }

    @Override
    public void onPerLoadFailure(@NonNull int errorCode, @NonNull String errorMsg) {
        Log.d("MajApplication", "预加载激励视频广告失败：errorCode：" + errorCode + " | errorMsg：" + errorMsg);
    }

    @Override
    public void onPerLoadSuccess() {
        Log.d("MajApplication", "预加载激励视频广告成功");
    }

    @Override
    public void onPreError(@NonNull int errorCode, @NonNull String errorMsg) {
        Log.d("MajApplication", "预加载激励视频广告出错：errorCode：" + errorCode + " | errorMsg：" + errorMsg);
    }

    @Override
    public void onPreWillLoad() {
        Log.d("MajApplication", "预加载激励视频广告开始");
    }
}
