/*
 * HTML page that adds a script bridge named clientNegotiation. Its getClient call returns device
 * and SDK details: platform, device model, OS release, SDK name and version, app id and the
 * foreign-user flag.
 */
package cn.m4399.operate.aga.anti;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.support.app.HtmlFragment;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Web page that exposes client details to scripts as {@code clientNegotiation}.
 */
public class UCFragment extends HtmlFragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bridge is added before the base class's view setup runs.
        webView.addJsInterface(new Negotiation(), "clientNegotiation");
        super.onViewCreated(view, savedInstanceState);
    }

    public class Negotiation {

        @JavascriptInterface
        public String getClient() {
            JSONStringer builder = new JSONStringer();
            try {
                return builder.object()
                        .key("platform"          ).value("Android")
                        .key("model"             ).value(Build.MODEL)
                        .key("version"           ).value(Build.VERSION.RELEASE)

                        .key("sdkName"           ).value("op")
                        .key("sdkVersion"        ).value(AppContext.getVersion())

                        .key("appId"             ).value(AppContext.getInstance().getConfig().appId)

                        .key("appVersion"        ).value("Android")
                        .key("supportForeignUser").value(true)
                        .endObject()
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This line is reached only when building the JSON fails, so the script always gets a
            // JSON object, here an empty one.
            return "{}";
        }

    }

}
