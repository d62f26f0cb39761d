/*
 * Implements the union SDK's user plugin for this channel. login runs the operate SDK's login on
 * the UI thread, and a successful platform login goes to verifyLogin, which shows a loading dialog
 * and has the partner server check uid and state. A verified answer becomes a UserInfo and an
 * auto-login dialog. The game's listener hears of success only when that dialog's timer fires;
 * switching account logs out and starts login again. Logout and switching only log out of the
 * operate SDK, every role hook uploads role data, and sharing and mini programs always fail.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import com.synono.sdk.channel.library.helper.AutoLoginViewHelper;
import com.synono.sdk.channel.library.helper.ConfirmDialogHelper;
import com.synono.sdk.channel.library.helper.LoadingViewHelper;
import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.channel.library.helper.PlatformLoginHelper;
import com.synono.sdk.channel.library.listener.VerifyLoginListener;
import com.synono.sdk.channel.library.ui.dialog.AutoLoginViewDialog;
import com.synono.sdk.core.proxy.plugin.base.UserBasePlugin;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.config.TypeConstants;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The 4399 channel's account system: logs in through the 4399 operate SDK, has the partner server
 * verify that login, then welcomes the player and hands the partner's user to the union SDK.
 */
public class UserPlugin extends UserBasePlugin {

    /**
     * Nothing needs setting up at application start for this channel.
     */
    @Override
    public void initUser(Application application) {
    }

    @Override
    public void login(Activity activity, LoginListener loginListener) {
        // A null activity returns without telling the listener anything.
        if (activity == null) {
            return;
        }
        // The operate SDK's login is always started from the UI thread.
        activity.runOnUiThread(() -> OperateCenter.getInstance().login(activity, (success, resultCode, user) -> {
            // Every platform outcome is logged before branching.
            PlatformLogHelper.d(String.format("平台登录回调：[success: %s | resultCode: %s | user: %s]", success, resultCode, user));
            if (success) {
                verifyLogin(activity, user, loginListener);
            } else if (loginListener != null) {
                // A platform failure passes on the platform's result code with a fixed message. If
                // the listener is null, no one is told.
                loginListener.onLoginFailure(resultCode, "平台登录失败");
            }
        }));
    }

    private void verifyLogin(Activity activity, User user, LoginListener loginListener) {
        // The loading dialog opened here is closed only in onVerifyLoginFinish.
        LoadingViewHelper.showLoadingViewDialog(activity);
        Map<String, String> otherParams = new HashMap<>();
        // The nickname goes to the server as an extra parameter beside uid and state.
        otherParams.put("nickname", user.getNick());
        PlatformLoginHelper.loginVerify(user.getUid(), user.getState(), otherParams, new VerifyLoginListener() {
            @Override
            public void onVerifyLoginSuccess(Map<String, String> data) {
                // The server's answer map becomes the union SDK's account-type UserInfo.
                UserInfo userInfo = UserInfo.createUserInfo(TypeConstants.LoginType.LOGIN_TYPE_IS_ACCOUNT, data);
                // The welcome resource is a format string whose placeholder takes the nickname.
                String welcome = String.format(ResourcesUtils.getStringFromResources(activity, "jychannel_library_welcome_back"), userInfo.getNickName());
                // Success is not reported yet: the game hears of it only when the auto-login
                // dialog times out.
                AutoLoginViewHelper.showAutoLoginDialog(activity, welcome, new AutoLoginViewDialog.AutoLoginListener() {
                    @Override
                    public void onAutoLogin() {
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(userInfo);
                        }
                    }

                    @Override
                    public void onSwitchAccount() {
                        // Logs out of the operate SDK and restarts the whole flow with the same
                        // listener, so the game gets a single login result, for the new account.
                        OperateCenter.getInstance().logout();
                        login(activity, loginListener);
                    }
                });
            }

            @Override
            public void onVerifyLoginFailure(int code, String msg) {
                ConfirmDialogHelper.showConfirmDialog(activity,
                        ResourcesUtils.getStringFromResources(activity, "tip"),
                        String.format(ResourcesUtils.getStringFromResources(activity, "jychannel_library_login_verify_failed"), msg),
                        ResourcesUtils.getStringFromResources(activity, "jychannel_library_cancel"),
                        ResourcesUtils.getStringFromResources(activity, "jychannel_library_retry"),
                        0,
                        v -> {
                            // Cancel reports the server's code and message as a login failure.
                            if (loginListener != null) {
                                loginListener.onLoginFailure(code, msg);
                            }
                        },
                        v -> verifyLogin(activity, user, loginListener));
            }

            @Override
            public void onVerifyLoginFinish() {
                // Hides the loading dialog shown when verifyLogin started.
                LoadingViewHelper.closeLoadingViewDialog(activity);
            }
        });
    }

    /**
     * The outcome reaches the game through APIPlugin's init listener (onUserAccountLogout, code 3000).
     */
    @Override
    public void logout(Activity activity, LogoutListener logoutListener) {
        // logoutListener is never called in this method.
        OperateCenter.getInstance().logout();
    }

    @Override
    public void switching() {
        // Switching only logs out; starting the next login is left to the caller.
        OperateCenter.getInstance().logout();
    }

    @Override
    public void loginFinish(JYGameInfo gameInfo) {
        // loginFinish, createRole, roleLevel and enterGame all upload the same role data through
        // the SDK's current activity.
        uploadRoleData(JYSDK.getInstance().getContextActivity(), gameInfo);
    }

    @Override
    public void createRole(JYGameInfo gameInfo) {
        uploadRoleData(JYSDK.getInstance().getContextActivity(), gameInfo);
    }

    @Override
    public void roleLevel(JYGameInfo gameInfo) {
        uploadRoleData(JYSDK.getInstance().getContextActivity(), gameInfo);
    }

    @Override
    public void enterGame(JYGameInfo gameInfo) {
        uploadRoleData(JYSDK.getInstance().getContextActivity(), gameInfo);
    }

    @Override
    public void loadingStart() {
        // Loading and stage events are only logged for this channel.
        PlatformLogHelper.d("游戏加载开始");
    }

    @Override
    public void loadingEnd() {
        PlatformLogHelper.d("游戏加载结束");
    }

    @Override
    public void stageStart(int stage) {
        PlatformLogHelper.d("关卡开始：" + stage);
    }

    @Override
    public void stageEnd(int stage, boolean success) {
        PlatformLogHelper.d("关卡结束：" + stage + " " + success);
    }

    @Override
    public void shareWX(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        // Fails at once with code -1; a null shareListener throws NullPointerException.
        shareListener.onShareFailure(-1, "4399渠道不支持微信分享");
    }

    @Override
    public void shareWXTimeLine(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        shareListener.onShareFailure(-1, "4399渠道不支持微信分享");
    }

    @Override
    public void shareQQ(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        // Both share targets here fail at once with code -1.
        shareListener.onShareFailure(-1, "4399渠道不支持QQ分享");
    }

    @Override
    public void shareQQZone(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        shareListener.onShareFailure(-1, "4399渠道不支持QQ分享");
    }

    @Override
    public void openWXMiniProgram(Activity activity, String xcxId, String path, OpenMiniProgramListener openMiniProgramListener) {
        // Mini programs are not supported: the failure is reported at once with -1.
        openMiniProgramListener.onFailure(-1, "4399渠道不支持微信小程序");
    }
}
