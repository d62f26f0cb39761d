/*
 * Contract for accounts and game reports. initUser takes the Application, and login and logout
 * answer through their listeners. The report methods pass a JYGameInfo or a stage number and
 * return nothing. The share and mini-program calls report only failures.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;

/**
 * The account system: login, logout, game-info reports and sharing; a channel's UserPlugin.
 */
public interface UserBaseProxy {
    void initUser(Application application);

    void login(Activity activity, LoginListener loginListener);

    void logout(Activity activity, LogoutListener logoutListener);

    void switching();

    void loginFinish(JYGameInfo gameInfo);

    /**
     * loadingStart and loadingEnd mark a loading span and carry no data.
     */
    void loadingStart();

    void loadingEnd();

    /**
     * stageStart and stageEnd take the same stage number; stageEnd adds whether the stage
     * succeeded.
     */
    void stageStart(int stage);

    void stageEnd(int stage, boolean success);

    void createRole(JYGameInfo gameInfo);

    void roleLevel(JYGameInfo gameInfo);

    void enterGame(JYGameInfo gameInfo);

    /**
     * shareWX and shareWXTimeLine take a Bitmap, while the QQ pair below take an image URL and an
     * app name.
     */
    void shareWX(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener);

    void shareWXTimeLine(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener);

    void shareQQ(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener);

    void shareQQZone(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener);

    void openWXMiniProgram(Activity activity, String xcxId, String path, OpenMiniProgramListener openMiniProgramListener);
}
