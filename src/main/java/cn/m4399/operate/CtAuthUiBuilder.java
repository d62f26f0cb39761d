/*
 * Copies the caller's layouts, animations and clickable views from a LabelSource into the builders
 * for the CtAuth SDK's page and view configs.
 */
package cn.m4399.operate;

import android.view.LayoutInflater;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;

/**
 * Turns the caller's auth page settings (LabelSource) into the CtAuth SDK's page and view configs.
 */
public class CtAuthUiBuilder {
    public final LayoutInflater inflater;

    public CtAuthUiBuilder(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public AuthPageConfig buildPageConfig(LabelSource uiConfig) {
        // The start transition takes the activity enter and exit animations, and the finish
        // transition takes the plain enter and exit ones.
        return new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(uiConfig.getLayoutRes())
                .setPrivacyDialogLayoutId(uiConfig.getPrivacyDialogLayout())
                .setStartActivityTransition(uiConfig.getActivityEnterAnim(), uiConfig.getActivityExitAnim())
                .setFinishActivityTransition(uiConfig.getEnterAnim(), uiConfig.getExitAnim())
                .build();
    }

    public AuthViewConfig buildViewConfig(LabelSource uiConfig) {
        AuthViewConfig.Builder builder = new AuthViewConfig.Builder();
        for (LabelSource.LabelItem item : uiConfig.getClickItems()) {
            // Registers one click listener per item, keyed by the item's view id.
            builder.setViewClickListener(item.viewId, item.listener);
        }
        return builder.build();
    }
}
