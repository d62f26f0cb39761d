/*
 * Hosts the login web page and watches its navigation. A URL starting with OAUTH_CALLBACK_URL is
 * fetched natively as an OauthModel instead of loaded, and a URL containing "sdk_54kf" opens
 * HtmlFullScreenFragment54 in an OperateActivity. A response that needs verification shows a
 * verify dialog and requests the same URL again with the captcha; other outcomes go to
 * LoginManager.onOauthResult and the activity finishes. isStateValid assigns oauthAction and
 * helper, which WechatSupport uses to launch through LoginRelay, and the launch result returns
 * through onActivityResult.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.account.verify.VerifyDialogFactory;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.RequestBuilder;

import java.io.File;

public class LoginWebFragment extends HtmlFragment {
    /**
     * Matched as a prefix, so for example OAUTH_CALLBACK_URL + "?code=x" is intercepted.
     */
    public static final String OAUTH_CALLBACK_URL = "https://sdk-api.example/openapi/oauth-callback.html";
    public String oauthAction;
    public LoginRelay helper;
    /**
     * Created by requestUrl and dismissed by onLoginFinished, deliverResult or a cancelled
     * verification; requestWithCaptcha creates none and relies on the one already shown.
     */
    public ProgressDialog progressDialog;

    @Override
    public boolean interceptBack() {
        // The back event is always consumed. Only when the web view cannot go back from entryUrl
        // does it finish the activity and report a failed Result with code 18 and the
        // user-cancelled message.
        if (!webView.canGoBackFrom(entryUrl)) {
            finishActivity();
            LoginManager.getInstance().onOauthResult(new Result<>(18, false, ResUtils.getString("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the relay so a launch started by WechatSupport.doOauthLogin can
        // complete.
        helper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 添加javascript接口 WechatLogin
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        // The bridge and downloader are set before setupWebView loads the entry page.
        webView.setDownloader(new GameBoxDownloader());

        setupWebView();

        OrientationUtils.apply(getActivity());
    }

    @Override
    public boolean isStateValid() {
        // oauthAction and helper are assigned only here, so every use of them depends on this
        // method having run.
        oauthAction = getArguments().getString(LoginRelay.KEY_ACTION_OAUTH, "com.m4399.gamecenter.action.OAUTH");
        helper = new LoginRelay();

        return super.isStateValid();
    }

    private void requestUrl(final String url) {
        progressDialog = new ProgressDialog(getActivity(), ResUtils.getString("m4399_ope_loading"));
        progressDialog.show();
        RequestBuilder.get()
                .setUrl(url)
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> result) {
                        // A failed request goes to onLoginFinished, which also files an error
                        // report; a successful one goes to handleResponse.
                        if (!result.isSuccess()) {
                            onLoginFinished(url, result);
                            return;
                        }

                        handleResponse(url, result);
                    }
                });
    }

    private void requestWithCaptcha(final String url, VerifyParams params) {
        // Repeats the same callback URL with an extra "captcha" parameter. The progress dialog
        // from the first request stays shown.
        RequestBuilder.get()
                .setUrl(url)
                .addParam("captcha", params.getCaptcha())
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> result) {
                        if (!result.isSuccess()) {
                            onLoginFinished(url, result);
                            return;
                        }

                        handleResponse(url, result);
                    }
                });
    }

    private void handleResponse(final String url, Result<OauthModel> result) {
        OauthModel response = result.getData();

        // The verify dialog has three outcomes. On success the URL is requested again with the
        // captcha, which can lead to another verification round. A failure whose message differs
        // from the verify-cancelled text ends the login through deliverResult. The cancelled
        // message reloads the entry page and closes the progress dialog, leaving the user on the
        // login page.
        if (response.needsVerify()) {
            new VerifyDialogFactory().show(getActivity(), response.verifyModel, "",
                    new PayCallback<VerifyParams>() {
                        @Override
                        public void onResult(Result<VerifyParams> result) {
                            if (result.isSuccess()) {
                                requestWithCaptcha(url, result.getData());
                            } else if (!ResUtils.format(ResUtils.getString("m4399_ope_verify_cancelled")).equals(result.getMessage())) {
                                // Wraps the failed verify result in a new raw Result so it can
                                // pass through deliverResult.
                                deliverResult(new Result(result));
                            } else {
                                setupWebView();
                                progressDialog.dismiss();
                            }
                        }
                    });
        } else {
            deliverResult(result);
        }
    }

    private void setupWebView() {

        webView.load(entryUrl, new LoadListener() {
            @Override
            public void onLoadError(String url, String html) {
                // Keeps the base class's load-error handling, then reports the URL, user agent and
                // returned HTML.
                LoginWebFragment.super.onLoadError(url, html);

                new ErrorReport().setAction("login.web.load_url")
                        .setUrl(url)
                        .setUa(webView.getUserAgent())
                        .setErrorResponse(html)
                        .report();
            }
        }, new UrlInterceptor[]{new UrlInterceptor() {
            @Override
            public boolean matches(String url) {
                return url.startsWith(LoginWebFragment.OAUTH_CALLBACK_URL);
            }

            @Override
            public boolean shouldIntercept(WebView view, String url) {
                // Returning true keeps the web view from loading the callback URL; the native
                // request handles it instead.
                requestUrl(url);

                return true;
            }
        }, new UrlInterceptor() {
            @Override
            public boolean matches(String url) {
                return url.contains("sdk_54kf");
            }

            @Override
            public boolean shouldIntercept(WebView view, String url) {
                // Starts HtmlFullScreenFragment54 with this URL inside an OperateActivity; unlike
                // the callback interceptor, it returns false.
                HtmlFullScreenFragment54.newLauncher()
                        .setEntryUrl(url)
                        .startInContainer(getActivity(), OperateActivity.class);
                return false;
            }
        }});
    }

    private void onLoginFinished(String url, Result<OauthModel> result) {
        // The error report carries the failed Result's code and message.
        progressDialog.dismiss();

        new ErrorReport().setAction("login.web.calllback")
                .setUrl(url)
                .setStatusCode(result.getCode())
                .setErrorResponse(result.getMessage())
                .report();

        LoginManager.getInstance().onOauthResult(result);

        // Here the result is sent before finishActivity, while deliverResult finishes first.
        finishActivity();
    }

    private void deliverResult(Result<OauthModel> result) {
        progressDialog.dismiss();
        finishActivity();
        LoginManager.getInstance().onOauthResult(result);
    }

    public class WechatSupport {
        @JavascriptInterface
        public void doOauthLogin() {
            helper.launchGameBox(LoginWebFragment.this, oauthAction);
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            // Uses the same task lookup, by url and package string, as
            // GameBoxDownloader.handleTask.
            return DownloadManager.findTask(url, "com.m4399.gamecenter").getDownloadStatus();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isGameBoxInstalled() {
            return ActivityUtils.isGameBoxInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isWechatInstalled() {
            return ActivityUtils.isWechatInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            // Runs only while the activity is valid. Bridge calls arrive off the UI thread, so the
            // download is posted to it, using the URL from the popwindow config.
            if (ActivityUtils.isActivityValid(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String downloadUrl = AppContext.getInstance()
                                .getPopwindowConfig().gamestoreApkDownloadUrl;
                        new DownloadManager().download(downloadUrl,
                                "com.m4399.gamecenter");
                    }
                });
            }
        }
    }

    public static class GameBoxDownloader extends DownloadManager {
        /**
         * Acts on a download task according to the current status of its url.
         *
         * @param task download task
         */
        @Override
        public void handleTask(DownloadTask task) {
            // The status is looked up again by the task's URL. Status 2 only toasts the running
            // message and status 0 only logs. Status 8 installs an existing file or restarts a
            // missing one, and any other value starts the task and toasts the pending message.
            // Placing default before case 0 does not change which case matches.
            int status = DownloadManager.findTask(task.getUrl(), "com.m4399.gamecenter").getDownloadStatus();
            switch (status) {
                case 2:
                    ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                    break;
                case 8:
                    File file = new File(task.getFilePath());
                    // An existing file toasts success when installApk returns true and the
                    // open-file message otherwise; a missing file toasts the pending message and
                    // starts the task again.
                    if (file.exists()) {
                        if (FileUtils.installApk(task.getFilePath())) {
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_success"));
                        } else {
                            ToastUtils.show(ResUtils.getString("m4399_download_toast_open_file"));
                        }
                    } else {
                        ToastUtils.show(ResUtils.getString("m4399_download_toast_pending"));
                        task.start();
                    }
                    break;
                default:
                    task.start();
                    ToastUtils.show(ResUtils.getString("m4399_download_toast_pending"));
                    break;
                case 0:
                    Logger.info("game box already download and use it");
                    break;
            }
        }

        @Override
        public void download(String url) {
            // Every download made through this downloader uses the same package string.
            super.download(url, "com.m4399.gamecenter");
        }
    }

}
