/*
 * Each shown ad is a non-cancelable full-screen dialog from adDialog, whose one button dismisses
 * it and then runs the caller's action. Timed outcomes are posted to a main-looper Handler, and
 * pressing the button first removes that pending runnable. A reward video closed before VIDEO_MS
 * therefore gives onClose without onComplete or onRewardVerify. After completion its dialog stays
 * up, and the button still reports onClose. A splash reports onLoadSuccess right after showing,
 * then ends in either onSkip or onTimeOver, and the container overload ignores its container. A
 * preloaded position id is consumed by the next reward video for it, which only changes the label.
 */
package com.synono.sdk.openapi.access.channel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.bean.ADSize;
import com.synono.sdk.openapi.base.open.listener.BannerListener;
import com.synono.sdk.openapi.base.open.listener.FullScreenVideoListener;
import com.synono.sdk.openapi.base.open.listener.InteractionExpressListener;
import com.synono.sdk.openapi.base.open.listener.NativeExpressListener;
import com.synono.sdk.openapi.base.open.listener.PreLoadADListener;
import com.synono.sdk.openapi.base.open.listener.RewardVideoListener;
import com.synono.sdk.openapi.base.open.listener.SplashListener;
import com.synono.sdk.openapi.base.open.proxy.ADBaseProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for an ad network's plugin (no ad SDK is in the tree): a plain full-screen "ad" that
 * answers through the listeners it is handed. The splash ad runs SPLASH_MS and can be skipped; the
 * reward video "plays" VIDEO_MS, then completes and verifies the reward; closing it earlier gives no
 * reward. Other ad kinds are not offered and answer onError.
 */
public class AccessADPlugin implements ADBaseProxy {
    public static final long SPLASH_MS = 3000;
    public static final long VIDEO_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> preloaded = new HashSet<>();

    private Dialog adDialog(Activity activity, String text, String button, Runnable onButton) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText(button);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onButton.run();
        });
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void initAD(Application application) {
    }

    @Override
    public void preLoadRewardVideo(Activity activity, String posId, PreLoadADListener call) {
        call.onPreWillLoad();
        preloaded.add(posId);
        call.onPerLoadSuccess();
    }

    @Override
    public void showRewardVideo(Activity activity, String posId, RewardVideoListener call) {
        Runnable complete = () -> {
            call.onComplete();
            call.onRewardVerify();
        };
        handler.postDelayed(complete, VIDEO_MS);
        adDialog(activity, "激励视频广告 " + posId + (preloaded.remove(posId) ? "（已预加载）" : ""), "关闭广告", () -> {
            handler.removeCallbacks(complete);
            call.onClose();
        });
    }

    @Override
    public void showSplash(Activity activity, String posId, SplashListener call) {
        Dialog[] shown = new Dialog[1];
        Runnable timeOver = () -> {
            shown[0].dismiss();
            call.onTimeOver();
        };
        shown[0] = adDialog(activity, "开屏广告 " + posId, "跳过", () -> {
            handler.removeCallbacks(timeOver);
            call.onSkip();
        });
        call.onLoadSuccess();
        handler.postDelayed(timeOver, SPLASH_MS);
    }

    @Override
    public void showSplash(Activity activity, ViewGroup container, String posId, SplashListener call) {
        showSplash(activity, posId, call);
    }

    private static void notOffered(PreLoadADListener call) {
        call.onPerLoadFailure(-2, "ad kind not offered");
    }

    @Override
    public void preLoadBanner(Activity activity, String posId, ViewGroup container, PreLoadADListener call) {
        notOffered(call);
    }

    @Override
    public void preLoadBanner(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        notOffered(call);
    }

    @Override
    public void preLoadFullScreenVideo(Activity activity, String posId, PreLoadADListener call) {
        notOffered(call);
    }

    @Override
    public void preLoadInteractionExpress(Activity activity, String posId, PreLoadADListener call) {
        notOffered(call);
    }

    @Override
    public void preLoadNativeExpress(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        notOffered(call);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container, String posId, BannerListener call) {
        call.onError(-2, "ad kind not offered");
    }

    @Override
    public void showBanner(Activity activity, ADSize adSize, String posId, BannerListener call) {
        call.onError(-2, "ad kind not offered");
    }

    @Override
    public void hideBanner(String posId) {
    }

    @Override
    public void showFullScreenVideo(Activity activity, String posId, FullScreenVideoListener call) {
        call.onError(-2, "ad kind not offered");
    }

    @Override
    public void showInteractionExpress(Activity activity, String posId, InteractionExpressListener call) {
        call.onError(-2, "ad kind not offered");
    }

    @Override
    public void showNativeExpress(Activity activity, ADSize adSize, String posId, NativeExpressListener call) {
        call.onError(-2, "ad kind not offered");
    }
}
