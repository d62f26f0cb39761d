/*
 * Secondary web dialog opened from the user center, with a title bar, a back button and a tool
 * button that closes the whole dialog family. It adds one URL interceptor that turns game-detail
 * page links into native game-detail navigation, unless the page is the information center or the
 * router action is unavailable. Dismissing also destroys the inner WebView.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class UserCenterHtmlDialog extends BaseHtmlCloseDialog {

    public final String title;

    public UserCenterHtmlDialog(Activity activity, String name, String url) {
        super(activity, false, url, DialogBuilder.MODE_OUTSIDE, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_uc_general_html")));
        title = name;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss has unregistered the close receiver. The inner WebView is
        // looked up by id inside the dialog's web view and destroyed only if found.
        WebView webView = ((WebView) this.webView.findViewById(ResUtils
                .id("m4399_native_webview")));
        if (null != webView) {
            webView.destroy();
        }
    }

    @Override
    public void setupContent() {
        super.setupContent();
        final View container = findViewById(ResUtils.id("m4399_ope_id_ll_container"));

        // The information-center page, recognised by its localized title, draws its container in a
        // software layer.
        if (title.equals(ResUtils.getString(ResUtils.string("m4399_ope_uc_information_center")))) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        new DialogBuilder(container)
                .setTitle(title)
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setToolClickListener(ResUtils.layout("m4399_ope_extension_nav_tools_single_text"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCloseBroadcast();
                    }
                });
    }

    @Override
    public UrlInterceptor[] createJsBridges() {
        // Returning null adds no bridges, so links load normally.
        if (title.equals(ResUtils.getString(ResUtils.string("m4399_ope_uc_information_center")))
                || !ActionRouter.isSupported("com.m4399.gamecenter.action.ROUTER")) {
            return null;
        }

        return new UrlInterceptor[]{new UrlInterceptor() {
            @Override
            public boolean matches(String url) {
                // A URL matches only when routing is enabled and it contains the game site's
                // mobile path. The last path segment, with .html removed, must be all digits and
                // above zero. A path ending in 123.html matches with id 123, while 0.html does
                // not.
                if (ActivityUtils.isRouteEnabled() && TextUtils.indexOf(url, "http://games.operate.example/mobile") != -1) {
                    String lastSeg = Uri.parse(url).getLastPathSegment().replace(".html", "");
                    return TextUtils.isDigitsOnly(lastSeg) && Integer.parseInt(lastSeg) > 0;
                }
                return false;
            }

            @Override
            public boolean shouldIntercept(WebView view, String url) {
                String lastSeg = Uri.parse(url).getLastPathSegment().replace(".html", "");
                // Opens the native game detail for the same id that matches derived. The false
                // return goes back to the UrlInterceptor caller.
                new ActionRouter().gameDetail(Integer.parseInt(lastSeg)).open(getOwnerActivity());
                return false;
            }
        }};
    }
}
