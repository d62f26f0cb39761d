/*
 * Full-screen HTML page that adds a script bridge named operateSDK. The bridge's getUser call
 * returns the current user's uid, access token and the app id as a JSON string.
 */
package cn.m4399.operate.aga.anti;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.component.HtmlFullScreenFragment;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Full-screen web page that exposes the current user's uid and access token to scripts as {@code operateSDK}.
 */
public class BBSFragment extends HtmlFullScreenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bridge is added before the base class's view setup runs.
        webView.addJsInterface(new BBSJsInterface(), "operateSDK");
        super.onViewCreated(view, savedInstanceState);
    }

    public class BBSJsInterface {

        @JavascriptInterface
        public String getUser() {
            // The user info must be non-null, since its fields are read directly. If the JSON
            // cannot be built, the script gets an empty string instead of an object.
            UserInfo2 user = AppContext.getInstance().getUserInfo();
            String json = "";
            try {
                json = new JSONStringer().object()
                        .key("uid"        ).value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId"   ).value(AppContext.getInstance().getConfig().appId)
                        .endObject()
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.printObject(json);
            return json;
        }

    }

}
