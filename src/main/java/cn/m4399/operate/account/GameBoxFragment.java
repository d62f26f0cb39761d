/*
 * A fragment with no layout that starts the OAuth launch through LoginRelay.launchGameBox and
 * forwards activity results back to the same relay. The launch happens only when a config, an app
 * context and user info are all present; the action comes from the arguments, with a default
 * action string when absent. If any of the three is missing, it initialises SdkContext again from
 * the application context when a context is available. It then reports a -153 failure with the
 * broken-state message to LoginManager and finishes the activity.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.component.OperateFragment;

/**
 * Without any UI.
 * <br>
 * Requests OAuth with the specific app.
 */
public class GameBoxFragment extends OperateFragment {
    /**
     * One instance serves both onCreate, which starts the launch, and onActivityResult, which
     * receives its outcome.
     */
    public final LoginRelay helper = new LoginRelay();

    @Override
    public int getLayoutRes() {
        // No layout, and onCreateView returns null; the fragment only drives the launch and relays
        // the result.
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // Any single failed check takes this branch. For example, a present config and app context
        // with no user info still ends the attempt.
        if (config == null || !getOperateCore().hasAppContext() || getOperateCore().getUserInfo() == null) {
            if (getContext() != null) {
                // With a null config the app id is null and the notch flag is false; the other
                // options are fixed values or resources.
                final SdkContext.SdkOptions options = new SdkContext.SdkOptions(getContext().getApplicationContext())
                        .setAppId(config == null ? null : config.getGameKey())
                        .setSdkName(AppContext.MODULE_NAME)
                        .setChannel(ResUtils.format(ResUtils.getString("m4399_ope_init_prompt_sdk_name")))
                        .setSdkVersion(AppContext.getVersion())
                        .setSdkBuildType("release")
                        .setAuthority("operate")
                        .setActivityTheme(ResUtils.getStyle("m4399TranslucentFullscreenActivityTheme"))
                        .setEnterAnim(ResUtils.getAnim("m4399_ope_support_slide_in_right"))
                        .setExitAnim(ResUtils.getAnim("m4399_ope_support_slide_out_left"))
                        .setPopEnterAnim(ResUtils.getAnim("m4399_ope_support_slide_in_left"))
                        .setPopExitAnim(ResUtils.getAnim("m4399_ope_support_slide_out_right"))
                        .setWindowAnimations(ResUtils.getStyle("m4399.Anim.Slide"))
                        .setCompatNotch(config != null && config.compatNotch())
                        .setUploadCrash(true);

                SdkContext.init(options);
            }

            ToastUtils.show(ResUtils.getString("m4399_error_broken_state"));
            // Reported even after SdkContext.init, so the current login attempt ends with a
            // failure either way; the return skips the launch.
            LoginManager.getInstance().onOauthResult(new Result<>(-153, false, ResUtils.getString("m4399_error_broken_state")));
            finishActivity();
            return;
        }

        // authenticated
        helper.launchGameBox(
                this,
                getArguments().getString(LoginRelay.KEY_ACTION_OAUTH, "com.m4399.gamecenter.action.OAUTH")
        );
    }
}
