/*
 * Shows the phone-binding web page full screen in portrait and passes its outcome to the
 * phone-bind listener held by AppContext. The page calls onResult through the JavaScript interface
 * added in onViewCreated. onResult stores the code and message, reports them and finishes the
 * activity. Leaving with back instead reports whatever is stored, which is the cancel code and
 * message until the page has reported.
 */
package cn.m4399.operate.main.bindphone;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment;

/**
 * 功能：绑定手机号页面
 */

public class BindPhoneFragment extends HtmlFullScreenFragment {
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ALREADY_BOUND = 201;

    /**
     * -2 matches none of the RESULT_ constants and marks that the page has not reported a result
     * yet.
     */
    public int resultCode = -2;
    // 初始化取消绑定结果
    public String resultMessage = ResUtils.getString(ResUtils
            .getResId("m4399_ope_bind_phone_cancel_bind"));

    @Override
    public boolean interceptBack() {
        // Reports the stored result every time back is intercepted, so a back press after onResult
        // repeats the page's result.
        AppContext.getInstance().getPhoneBindListener().onPhoneBindResult(resultCode,
                resultMessage);
        return false;
    }

    /**
     * 使用竖屏显示绑定手机号界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Portrait is requested before super.onCreate so the page is laid out upright from the
            // start.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Sets the orientation from the SDK config, not the one that was active before this
            // page opened.
            getActivity().setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }
        super.onDestroy();
    }

    /**
     * Page scripts call this; Android WebView runs such interface methods on a thread other than
     * the main thread.
     */
    @JavascriptInterface
    public void onResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.resultMessage = message;
        AppContext.getInstance().getPhoneBindListener().onPhoneBindResult(resultCode, message);
        // Finishes the page's activity rather than going back, which would report the result again.
        finishActivity();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Scripts reach onResult as bindPhoneCallback.onResult. The interface is added before the
        // base class's onViewCreated runs.
        webView.addJsInterface(BindPhoneFragment.this,"bindPhoneCallback");
        super.onViewCreated(view, savedInstanceState);
    }
}
