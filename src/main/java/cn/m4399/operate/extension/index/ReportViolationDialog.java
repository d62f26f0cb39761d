/*
 * Dialog that shows a violation-report web page with a title bar, a customer-service button and a
 * button back to the game. The page reads its parameters through arg. It reports a finished
 * submission through onCommitSuccess, which closes every dialog in the close family. The same
 * object is exposed to JavaScript under two names.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReportViolationDialog extends BaseHtmlCloseDialog {
    public final String title;
    /**
     * Extra key/value pairs merged into the JSON that arg returns; may be null, as when the dialog
     * is opened from UserCenterDialog.
     */
    public final Map<String, String> extraParams;

    public ReportViolationDialog(Activity activity, Map<String, String> params, String t, String url) {
        super(activity, false, url, DialogBuilder.MODE_OUTSIDE, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_uc_general_html")));
        extraParams = params;
        title = t;
    }

    @JavascriptInterface
    public String arg() {
        // Builds a flat JSON object: game_key and the user's state come first, then each extra
        // pair in the map's iteration order. Any JSONException returns an empty string instead of
        // partial JSON.
        try {
            JSONStringer stringer = new JSONStringer().object();
            stringer.key("game_key")
                    .value(OperateCenter.getInstance().getConfig().getGameKey());
            stringer.key("state").value(AppContext.getInstance().getUserInfo().state);

            if (null != extraParams) {
                for (String key : extraParams.keySet()) {
                    stringer.key(key).value(extraParams.get(key));
                }
            }

            stringer.endObject();
            return stringer.toString();
        } catch (JSONException exp) {
            return "";
        }
    }

    @Override
    public void setupContent() {
        super.setupContent();
        // Both names point at this dialog, so pages can call arg and onCommitSuccess through
        // either one.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");
        new DialogBuilder(this.findViewById(ResUtils
                .id("m4399_ope_id_ll_container")))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setTitle(title)
                .inflateToolWithClicks(ResUtils.layout("m4399_ope_extension_nav_tools_iv_text"),
                        new DialogBuilder.ViewClick(ResUtils
                                .id("m4399_ope_id_iv_service"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = AppContext.getInstance().getConfig().customerServiceUrl;

                                        // A customer-service URL containing the fixed API path
                                        // prefix opens CustomerServiceFragment; any other URL uses
                                        // CustomerServiceFragment54. The page starts in
                                        // OperateActivity, not inside this dialog.
                                        HtmlFullScreenFragment54.newLauncher()
                                                .setFragmentClass(url.contains("https://api.operate.example/openapiv2/") ?
                                                        CustomerServiceFragment.class :
                                                        CustomerServiceFragment54.class)
                                                .setTitleRes(ResUtils.string("m4399_ope_index_customer_service_web_title"))
                                                .setEntryUrl(url)
                                                .startInContainer(getOwnerActivity(), OperateActivity.class);
                                    }
                                }), new DialogBuilder.ViewClick(ResUtils.id("m4399_ope_id_tv_to_game"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes this dialog and every other open one in the family,
                                // returning the user to the game.
                                sendCloseBroadcast();
                            }
                        }));
    }

    /**
     * The page calls this after a successful submission. Like the return-to-game button, it closes
     * the whole family.
     */
    @JavascriptInterface
    public void onCommitSuccess() {
        sendCloseBroadcast();
    }
}
