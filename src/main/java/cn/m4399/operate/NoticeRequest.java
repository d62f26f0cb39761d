/*
 * Asks the game api for the notice asynchronously, sending the device info and the current user
 * state, and passes the AuthResponse straight to the caller's callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.extension.ics.ComplaintHelper;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * The notice the user-center button shows once: title, content, the page it opens (url) and
 * its time, which keys it.
 */
public class NoticeRequest {
    public void request(PayCallback<AuthResponse> callback) {
        // The user's state is read when request is called, so it reflects whoever is signed in at
        // that moment.
        RequestBuilder.post()
                .setUrl(ComplaintHelper.gameUrlApi)
                .addBodyParam("type", "notice")
                .addBodyParam("device", AppContext.getInstance().getDeviceInfo())
                .addBodyParam("state", AppContext.getInstance().getUserInfo().state)
                .executeAsyncAs(AuthResponse.class, callback);
    }
}
