/*
 * Hosts the identity-card binding web page as a fragment inside OperateActivity. Both static entry
 * points store the caller's close flag and result callback in static fields. launchUrl starts the
 * container with a given URL, while startBindIdCard first fetches one through OauthUrlLoader for
 * the real-name type. The page reports back through the JavaScript name AppBridge: a send carrying
 * ok equal to "1" refreshes user info, reports success and finishes the activity. The fragment
 * also finishes its activity on the shared close broadcast, and it unregisters that receiver in
 * onDestroy.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.DialogUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardFragment extends HtmlFragment {
    /**
     * Type key passed to OauthUrlLoader to obtain the binding page URL.
     */
    public static final String REAL_NAME_TYPE = "REALNAME";
    /**
     * Static, so each launch overwrites the value left by the previous one; initViews reads it to
     * choose the root padding.
     */
    public static boolean closeAfterBind = false;

    /**
     * Set by both launch methods and invoked with Result.SUCCESS after the page reports
     * verification; being static, a newer launch replaces it.
     */
    public static PayCallback<Void> resultCallback;
    public RelativeLayout rootLayout;
    public BroadcastReceiver receiver;

    public static Launcher launcher() {
        return new Launcher();
    }

    public static PayCallback getCallback() {
        return resultCallback;
    }

    @Override
    public int getLayoutRes() {
        return ResUtils.getLayoutId("m4399_ope_uc_general_html");
    }

    @Override
    public void initViews() {
        super.initViews();
        if (getActivity() != null) {
            // Registered only when an activity is attached; onDestroy unregisters it under the
            // same condition and clears the field.
            registerReceiver(getActivity());
        }
        rootLayout = (RelativeLayout) findView(ResUtils.getViewId("m4399_ope_id_rl_parent"));
        // Tapping the root area does the same as the nav tool button: it closes open personal
        // dialogs and finishes the host activity.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindClick();
            }
        });
        DialogUtils.applyPadding(rootLayout, closeAfterBind);
    }

    @Override
    public void onDestroy() {
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The page reaches send() through the name AppBridge; the interface is attached before the
        // superclass's onViewCreated runs.
        webView.addJsInterface(this, "AppBridge");
        super.onViewCreated(view, savedInstanceState);
        initNavigation();
    }

    private void initNavigation() {
        new DialogBuilder(findView(ResUtils.getViewId("m4399_ope_id_ll_container")))
                .setToolClickListener(ResUtils.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBindClick();
                    }
                });
    }

    public void onBindClick() {
        // The close broadcast dismisses registered personal dialogs and also reaches this
        // fragment's own receiver, which calls finishActivity as well; the direct call still
        // finishes when no activity is attached.
        if (getActivity() != null) {
            DialogUtils.sendCloseBroadcast(getActivity());
        }
        finishActivity();
    }

    @JavascriptInterface
    public void send(String params) {
        try {
            // Expects JSON shaped like {"params":{"ok":"1"}}. A missing params object returns
            // quietly, an ok value other than "1" does nothing, and malformed JSON is printed and
            // dropped.
            JSONObject data = new JSONObject(params);
            JSONObject innerParams = data.optJSONObject("params");
            if (innerParams == null) {
                return;
            }
            final boolean verified = "1".equals(innerParams.optString("ok"));
            if (verified) {
                // User info is refreshed with true before the callback fires; success is reported
                // and the activity finished regardless of the refresh result.
                AppContext.getInstance().fetchUserInfo(true, new PayCallback<UserInfo2>() {
                    @Override
                    public void onResult(Result<UserInfo2> result) {
                        if (resultCallback != null) {
                            resultCallback.onResult(Result.SUCCESS);
                        }
                        finishActivity();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the page at a caller-supplied URL and title, skipping the URL fetch done by
     * startBindIdCard.
     */
    public static void launchUrl(Activity activity, boolean close, String title, String url, PayCallback<Void> callback) {
        closeAfterBind = close;
        resultCallback = callback;
        launcher().setFragmentClass(BindIdCardFragment.class)
                .setEntryUrl(url)
                .setTitle(title)
                .startInContainer(activity, OperateActivity.class);
    }

    public static void startBindIdCard(final Activity activity, boolean close, PayCallback<Void> callback) {
        closeAfterBind = close;
        resultCallback = callback;
        // On a failed URL fetch only a no-network toast is shown; the stored callback is not
        // invoked on that path.
        OauthUrlLoader.fetchUrlWithDialog(activity, REAL_NAME_TYPE, new PayCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    launcher().setFragmentClass(BindIdCardFragment.class)
                            .setEntryUrl(result.getData())
                            .setTitleRes(ResUtils.getStringRes("m4399_ope_setting_id_bind"))
                            .startInContainer(activity, OperateActivity.class);
                } else {
                    ToastUtils.show(ResUtils.getStringRes("m4399_ope_provider_no_network"));
                }
            }
        });
    }

    private void registerReceiver(Activity activity) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Any matching close broadcast finishes the host activity, including the one
                    // this fragment sends itself in onBindClick.
                    finishActivity();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(receiver, DialogUtils.createCloseFilter());
    }

    public static class Launcher extends HtmlFragment.Builder {
        @Override
        public void startInContainer(Activity activity, Class<? extends AbsActivity> activityClass) {
            // Starts the given activity class with this builder's fragment class and arguments
            // through AbsActivity's starter.
            AbsActivity.createStarter(activity, activityClass)
                    .setEntryFragment(fragmentClass)
                    .setArgs(args)
                    .start();
        }
    }
}
