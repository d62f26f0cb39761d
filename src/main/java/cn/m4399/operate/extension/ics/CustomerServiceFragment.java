/*
 * Customer-service web page with a native question box under it, locked to portrait while it is
 * shown. initViews exposes CustomerServiceJs to the page as "android" and appends the user state
 * and game key to the user agent. It then calls initInputViews, which wires the text watcher, the
 * send button and a decor-view layout listener that scrolls the content by the keyboard height.
 * Typed text goes to page functions through javascript: URLs, and the page calls back through
 * CustomerServiceJs. onDestroy restores the configured orientation and removes the layout
 * listener.
 */
package cn.m4399.operate.extension.ics;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.support.component.SimpleTextWatcher;

public class CustomerServiceFragment extends HtmlFullScreenFragment implements View.OnTouchListener {

    /**
     * Kept so onDestroy can remove the layout listener; cleared there, and the listener returns
     * early once it is null.
     */
    public View decorView;
    public EditText questionInput;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public CustomerServiceJs serviceJs;
    /**
     * Set by the layout listener when a keyboard height is seen; onTouch reads it to decide
     * whether to hide the keyboard.
     */
    public boolean keyboardVisible;


    @Override
    public int getLayoutRes() {
        return ResUtils.layout("m4399_ope_customer_service_fragment");
    }

    private void initInputViews() {
        final TextView sendButton = (TextView) rootView.findViewById(ResUtils.id("m4399_ope_id_tv_send"));

        questionInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        questionInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the trimmed text is non-empty, so input of only spaces
                // keeps it disabled.
                sendButton.setEnabled(!TextUtils
                        .isEmpty(questionInput.getText().toString().trim()));
                // The page is told about every change, including the clear after sending.
                webView.loadUrl("javascript:window.editorInputStatus();");
            }
        });

        // 解决不同尺寸手机的键盘遮挡问题
        if (ActivityUtils.isValid(getActivity())) {
            final View parentLayout = rootView.findViewById(ResUtils.id("m4399_ope_id_ll_parent"));
            final View contentLayout = rootView.findViewById(ResUtils.id("m4399_ope_id_ll_content"));
            decorView = getActivity().getWindow().getDecorView();
            ViewTreeObserver vto = decorView.getViewTreeObserver();
            // The listener is registered only for a valid activity; otherwise decorView stays null
            // and onDestroy skips removal.
            vto.addOnGlobalLayoutListener(createLayoutListener(parentLayout, contentLayout));
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 转义后作为 JS 字符串参数传入
                String question = questionInput.getText().toString()
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r");
                // Backslashes are escaped first so the backslashes added by the later replacements
                // are not doubled; for example it's becomes it\'s inside the single-quoted JS
                // literal.
                webView.loadUrl("javascript:window.editorRenderData('"
                        + question + "');");
                // Clearing the input fires the watcher, which disables send again and notifies the
                // page.
                questionInput.setText("");
                serviceJs.hideSoftInputFromWindow();
            }
        });
    }


    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
            final View parentLayout, final View contentLayout) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can still arrive after onDestroy has cleared decorView.
                if (decorView == null) {
                    return;
                }
                Rect r = new Rect();
                // 获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);
                // 父布局的测量高度
                int screenHeight = parentLayout.getMeasuredHeight();
                // 此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.height();
                // Example: a parent 1800 px tall with a visible frame 1000 px tall scrolls the
                // content up by 800; when the keyboard closes the difference returns to 0 and the
                // scroll is reset.
                contentLayout.scrollTo(0, heightDifference);
                // 软键盘弹起
                if (heightDifference > 0) {
                    keyboardVisible = true;
                }
                // Posted so the page scrolls after the current layout pass; it runs on every
                // global layout, not only when the keyboard changes.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.editorScrollToBottom(0);");
                    }
                });
            }
        };
        return layoutListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before super.onCreate so the view is created in portrait.
        if (ActivityUtils.isValid(getActivity())) {
            // 固定竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyScreenMode(getActivity());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        // 与页面的 JS 交互
        questionInput = (EditText) rootView.findViewById(ResUtils.id("m4399_ope_id_edt_question"));
        // serviceJs must exist before initInputViews and onTouch, which both call it to hide the
        // keyboard.
        serviceJs = new CustomerServiceJs(getActivity(), questionInput);
        webView.addJsInterface(serviceJs, "android");
        // 在 UA 中附加状态和游戏标识
        webView.appendUserAgent("State/" + AppContext.getInstance().getUserInfo().state
                + " GameKey/" + OperateCenter.getInstance().getConfig().getGameKey());
        webView.setOnTouchListener(this);
        initInputViews();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }
        if (decorView != null && layoutListener != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
            // older method name.
            if (Build.VERSION.SDK_INT < 16) {
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            decorView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadError(String url, String desc) {
        super.onLoadError(url, desc);

        // 加载失败，隐藏输入
        findView(ResUtils.id("m4399_ope_ll_question")).setVisibility(View.GONE);

        // Retry restores the web view and the question bar, which was hidden above, and reloads
        // the entry URL with the history cleared.
        errorView.findViewById(ResUtils.id("m4399_webview_error_view_container"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        findView(ResUtils.id("m4399_ope_ll_question")).setVisibility(View.VISIBLE);
                        webView.loadUrlClearingHistory(entryUrl);
                    }
                });
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (keyboardVisible) {
            serviceJs.hideSoftInputFromWindow();
        }
        // Returning false lets the WebView still handle the touch after the keyboard is hidden.
        return false;
    }
}
