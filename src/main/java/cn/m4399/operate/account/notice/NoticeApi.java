/*
 * Wraps two notice endpoints. fetchNotice loads the current notice asynchronously into a
 * NoticeInfo through RequestBuilder. closeNotice sends a request on its own thread that marks one
 * notice id as closed. NoticeInfo implements the ResponseParser hooks, which decide whether a
 * response counts as success and fill the fields from the JSON.
 */
package cn.m4399.operate.account.notice;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

public class NoticeApi {
    public static final String NOTICE_URL = "https://m.4399api.com/openapiv2/complaint-notice.html";
    public static final String CLOSE_NOTICE_URL = "https://m.4399api.com/openapiv2/complaint-closeNotice.html";

    /**
     * executeAsyncAs delivers the parsed NoticeInfo, or the failure, to callback; app id, game key
     * and SDK version go along as query parameters.
     */
    public static void fetchNotice(PayCallback<NoticeInfo> callback) {
        RequestBuilder.get()
            .setUrl(NOTICE_URL)
            .addParam("state", AppContext.getInstance().getConfig().appId)
            .addParam("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
            .addParam("sdk_version", AppContext.getVersion())
            .executeAsyncAs(NoticeInfo.class, callback);
    }

    /**
     * The blocking execute() runs on a new thread so a caller on the UI thread is not held up; its
     * response is ignored.
     */
    public static void closeNotice(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder.get()
                    .setUrl(CLOSE_NOTICE_URL)
                    .addParam("state", AppContext.getInstance().getConfig().appId)
                    .addParam("gamekey", OperateCenter.getInstance().getConfig().getGameKey())
                    .addParam("nid", String.valueOf(id))
                    .execute();
            }
        }).start();
    }

    public static class NoticeInfo implements ResponseParser {
        public int id;
        public String title;
        public String content;

        @Override
        public boolean isSuccess(int statusCode, JSONObject json) {
            // Success needs both code 200 in the body and a non-null result field; the HTTP status
            // code is not checked.
            return json.optInt("code") == 200 && !json.isNull("result");
        }

        /**
         * @see ResponseParser#parse(JSONObject)
         */
        @Override
        public void parse(JSONObject json) {
            // Missing keys fall back to 0 or an empty string through optInt and optString.
            id = json.optInt("id");
            title = json.optString("title");
            content = json.optString("content");
        }
    }

}
