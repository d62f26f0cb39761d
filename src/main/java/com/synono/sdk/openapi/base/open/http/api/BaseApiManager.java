/*
 * Turns one form POST into a single observer outcome. BaseHttp.post carries the request, and each
 * of its three callbacks maps to onSuccess or onFailure on the HttpResultObserver, always followed
 * by onFinish. A success body is split with JsonUtils.getKeyMap, its code picks the branch, and
 * the members of data become the map handed on.
 */
package com.synono.sdk.openapi.base.open.http.api;

import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Base of the API managers: posts a form and reads the partner server's answer
 * {"code": 0, "msg": "...", "data": {...}}; code 0 is success and hands on data's members.
 */
public class BaseApiManager {

    public void createHttpPostObservable(String url, Map<String, String> params, Map<String, String> headers,
                                         HttpResultObserver<Map<String, String>> observer) {
        BaseHttp.post(url, params, headers, new BaseHttp.DataCallBack() {
            @Override
            public void requestSuccess(String body) {
                Map<String, String> answer = JsonUtils.getKeyMap(body);
                // The -1 stays when code is missing or not a number, since parseInt throws
                // NumberFormatException on null too, so such a body counts as a failure.
                int code = -1;
                try {
                    code = Integer.parseInt(answer.get("code"));
                } catch (NumberFormatException ignored) {
                }
                if (code == 0) {
                    String data = answer.get("data");
                    // An absent or empty data, or one that is not an object, still gives onSuccess
                    // an empty map.
                    observer.onSuccess(TextUtils.isEmpty(data) ? JsonUtils.getKeyMap("{}") : JsonUtils.getKeyMap(data));
                } else {
                    // Without msg the raw body becomes the message: {"code":5} gives code 5 and
                    // that text.
                    observer.onFailure(code, new IOException(TextUtils.isEmpty(answer.get("msg")) ? body : answer.get("msg")));
                }
                observer.onFinish();
            }

            @Override
            public void requestFailure(int code, String errorMsg) {
                observer.onFailure(code, new IOException(errorMsg));
                observer.onFinish();
            }

            @Override
            public void requestNoConnect(String debug, String fatal, String disconnectTip) {
                // -1 marks no network; only disconnectTip reaches the caller.
                observer.onFailure(-1, new IOException(disconnectTip));
                observer.onFinish();
            }
        });
    }
}
