/*
 * Fetches the title and page URL of a complaint page from a remote endpoint and shows them in a
 * report dialog. fetchUrl shows a loading dialog and posts the request type, device info, user
 * state and a top_bar flag asynchronously. It dismisses the loading dialog on every result and
 * passes only successful results to the caller; failures are shown as a toast instead.
 * ComplaintInfo decides success from the response body and fills title and url. showReportDialog
 * chains fetchUrl into ReportViolationDialog.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplaintHelper {

    public static final String gameUrlApi = "https://api.example/openapiv2/game-geturl.html";
    /**
     * The two type values sent to the endpoint: complaintType is used by showReportDialog and
     * complaintAddType by CustomerServiceJs.
     */
    public static final String complaintType = "complaint";
    public static final String complaintAddType = "complaintAdd";
    public static void showReportDialog(final Activity activity,
                                        final Map<String, String> params) {
        fetchUrl(activity, complaintType, new PayCallback<ComplaintInfo>() {
            @Override
            public void onResult(Result<ComplaintInfo> ret) {
                ComplaintInfo info = ret.getData();
                // The SDK version is added to the returned URL as a query parameter through
                // UrlUtils before the dialog loads it.
                ReportViolationDialog dialog = new ReportViolationDialog(
                        activity,
                        params,
                        info.title,
                        UrlUtils.appendQuery(
                                info.url,
                                "sdk_version=" + AppContext.getVersion()
                        )
                );
                dialog.show();
            }
        });
    }
    public static void fetchUrl(Activity activity, String type, final PayCallback<ComplaintInfo> callback) {
        // The dialog is shown before the request starts and dismissed in the callback whatever the
        // outcome, so it never outlives the request.
        final ProgressDialog progressDialog = new ProgressDialog(activity, ResUtils.string("m4399_ope_loading"));
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("device", AppContext.getInstance().getDeviceInfo());
        // getUserInfo() must already return user info here, or this dereference throws before any
        // request is sent.
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("top_bar", "1");
        RequestBuilder.post().setUrl(gameUrlApi).addBodyParams(params).executeAsyncAs(ComplaintInfo.class, new PayCallback<ComplaintInfo>() {
            @Override
            public void onResult(Result<ComplaintInfo> ret) {
                progressDialog.dismiss();
                // On failure the caller's callback is never invoked, so callers only handle
                // successful results.
                if (ret.isSuccess()) {
                    callback.onResult(ret);
                } else {
                    ToastUtils.show(ret.getMessage());
                }
            }
        });
    }

    public static class ComplaintInfo implements ResponseParser{
        public String title;
        public String url;
        @Override
        public boolean isSuccess(int code, JSONObject data) {
            // Success is judged only by the body's "code" field being 200; the code argument is
            // ignored, and a missing field reads as 0, which counts as failure.
            return data.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject data) {
            // Missing fields become empty strings rather than null.
            title = data.optString("title", "");
            url = data.optString("url", "");
        }
    }
}
