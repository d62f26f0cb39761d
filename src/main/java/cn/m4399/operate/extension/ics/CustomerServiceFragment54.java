/*
 * Customer-service web page that fills the activity's fragment container and resizes that
 * container so the page stays above the soft keyboard. onCreate fixes portrait when
 * HtmlFullScreenFragment54.orientation is empty or "port". initViews exposes
 * CustomerServiceInterface as "customerService", appends the user id to the user agent, sends the
 * navigation bar's return button to interceptBack, and registers the layout listener that
 * onDestroyView removes. Leaving always asks for confirmation; on confirm the page's closeByWindow
 * function is called and then the fragment closes.
 */
package cn.m4399.operate.extension.ics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.NavigationBarUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.DialogBuilder;

/**
 * 内嵌网页的客服页面。
 */
public class CustomerServiceFragment54 extends HtmlFullScreenFragment {

    /**
     * The activity's fragment container, not this fragment's own root; its height is rewritten on
     * layout changes.
     */
    public View contentView;

    public FrameLayout.LayoutParams contentParams;

    /**
     * -1 means the height has not been measured yet; getNavBarHeight fills it lazily.
     */
    public int cachedNavBarHeight = -1;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always adjusts the
     * container.
     */
    public int lastVisibleHeight;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public int getLayoutRes() {
        return ResUtils.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 如果没有明确指定方向，或者指定为竖屏，界面固定为竖屏
        final String orientation = HtmlFullScreenFragment54.orientation;
        final FragmentActivity activity = getActivity();
        if (TextUtils.isEmpty(orientation) || "port".equals(orientation)) {
            if (activity == null) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyScreenMode(activity);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // 恢复时重新获取导航栏高度
        this.cachedNavBarHeight = -1;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (contentView != null && layoutListener != null) {
            // The field is cleared so a repeated call does not try to remove the listener again.
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        super.initViews();
        webView.addJsInterface(new CustomerServiceInterface(), "customerService");
        webView.appendUserAgent("Uid/" + AppContext.getInstance().getUserInfo().uid);
        // The return button goes through the same confirmation as the back key.
        final DialogBuilder dialogBuilder = new DialogBuilder(findView(ResUtils.id("m4399_navigation_bar")));
        dialogBuilder.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceFragment54.this.interceptBack();
            }
        });
        setupLayoutListener();
    }

    @Override
    public boolean interceptBack() {
        // Always returns true, so back is consumed and the fragment closes only through the
        // confirm button.
        AbsDialog confirmDialog = new ConfirmDialog(getActivity(), new AbsDialog.DialogParams()
                .setPositiveButton(ResUtils.string("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The page is told to close before the fragment is closed, while the web
                        // view still exists.
                        webView.loadUrl("javascript:window.IM.SDKServer.closeByWindow()");
                        finishFragment(CustomerServiceFragment54.this);
                    }
                })
                .setTitleRes(ResUtils.string("m4399_ope_customer_54_return_title"))
                .setNegativeButton(ResUtils.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
        confirmDialog.show();
        return true;
    }

    private static void finishFragment(CustomerServiceFragment54 customerServiceFragment54) {
        customerServiceFragment54.closeFragment();
    }

    /** 获取导航条高度 */
    private int getNavBarHeight() {
        if (cachedNavBarHeight == -1) {
            cachedNavBarHeight = NavigationBarUtils.getNavBarHeight(false, getContext());
        }
        return cachedNavBarHeight;
    }

    // 解决键盘顶起问题：根据可视区域计算内容区域需要的高度。
    public void setupLayoutListener() {
        if (ActivityUtils.isValid(getActivity())) {
            View view = getActivity().findViewById(ResUtils.id("m4399_fragment_container"));
            contentView = view;
            if (view != null) {
                view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                refreshLayout(CustomerServiceFragment54.this);
                            }
                        });
                // The cast requires the container to sit in a FrameLayout; adjustContentHeight
                // changes this same params object and then requests layout.
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            }
        }
    }

    private static void refreshLayout(CustomerServiceFragment54 customerServiceFragment54) {
        customerServiceFragment54.adjustContentHeight();
    }

    private void adjustContentHeight() {
        Rect rootRect = new Rect();
        // 获取当前可视区域
        contentView.getWindowVisibleDisplayFrame(rootRect);
        int currVisibleHeight = rootRect.bottom - rootRect.top;
        // Only a change in visible height triggers work, because requestLayout causes another
        // global layout pass that would otherwise repeat. Example: root 2000, visible 1200,
        // difference 800 is above 500, so the container becomes 1200 tall.
        if (currVisibleHeight != lastVisibleHeight) {
            // 根布局的高度
            int rootViewHeight = contentView.getRootView().getHeight();
            // 根布局高度与可视高度之差
            int heightDiff = rootViewHeight - currVisibleHeight;
            // 根据变化高度是否大于根布局的 1/4 确定键盘的状态
            if (heightDiff > (rootViewHeight / 4)) {
                // 键盘弹出状态，高度为可视区域高度
                contentParams.height = rootViewHeight - heightDiff;
            } else {
                // 键盘隐藏后，如果导航栏依然存在，高度是屏幕高度去掉导航栏剩余高度
                // 否则，就是全屏高度
                if (ActivityUtils.isValid(getActivity())) {
                    // A navigationBarBackground view means a navigation bar is drawn; for example
                    // root 2000 with a 120 px bar gives 1880. With an invalid activity the height
                    // is left unchanged, though the layout is still requested and the visible
                    // height recorded.
                    if (getActivity().findViewById(android.R.id.navigationBarBackground) == null) {
                        contentParams.height = rootViewHeight;
                    } else {
                        contentParams.height = rootViewHeight - getNavBarHeight();
                    }
                }
            }
            // 更新布局
            contentView.requestLayout();
            // 记录最后的可视高度
            lastVisibleHeight = currVisibleHeight;
        }
    }

    /** 客服与 WebView 的交互 */
    public class CustomerServiceInterface {
        /** 浏览器打开链接 */
        @JavascriptInterface
        public void browserByIntent(String url) {
            // Any exception from a null url, parsing or starting the activity, such as no app
            // handling the link, is printed and swallowed.
            try {
                url = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
