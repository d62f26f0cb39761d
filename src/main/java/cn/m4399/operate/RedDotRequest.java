/*
 * Sends the two user-center requests asynchronously through RequestBuilder, each parsing the reply
 * as an AuthResponse for the callback. Both read the current user info's state at call time, and
 * request also reads the config's game key then.
 */
package cn.m4399.operate;

import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The user-center button's message check (the latest complaint reply, by id) and the page
 * addresses it opens by type (e.g. "complaintList").
 */
public class RedDotRequest {
    public static final String MESSAGE_URL = "https://m.4399api.com/openapiv2/complaint-notice.html";

    public void request(PayCallback<AuthResponse> callback) {
        // Query parameters on a GET: login state, game key and SDK version.
        RequestBuilder.get()
                .setUrl(MESSAGE_URL)
                .addParam("state", AppContext.getInstance().getUserInfo().state)
                .addParam("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
                .addParam("sdk_version", AppContext.getVersion())
                .executeAsyncAs(AuthResponse.class, callback);
    }

    public void fetch(PayCallback<AuthResponse> callback) {
        request(callback);
    }

    public void requestUrl(String type, PayCallback<AuthResponse> callback) {
        // Form body on a POST, carrying the page type, device info and login state; top_bar is
        // always sent as "1".
        RequestBuilder.post()
                .setUrl(ComplaintHelper.gameUrlApi)
                .addBodyParam("type", type)
                .addBodyParam("device", AppContext.getInstance().getDeviceInfo())
                .addBodyParam("state", AppContext.getInstance().getUserInfo().state)
                .addBodyParam("top_bar", "1")
                .executeAsyncAs(AuthResponse.class, callback);
    }
}
