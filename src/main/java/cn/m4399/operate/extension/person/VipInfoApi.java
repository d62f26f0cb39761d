/*
 * Talks to the backend for the VIP personal info form through two asynchronous POST calls that
 * identify the user by device and login state. fetchInfo parses the reply into a VipInfoModel.
 * submitInfo sends the four edited fields, each passed through OpenApi.wrapBase64 with its own
 * first argument, and parses the reply as an AuthResponse. Both calls hand the result to the
 * caller's callback first and then show a toast for the outcome. VipInfoDialog calls fetchInfo
 * when its buttons are set up and submitInfo when the user submits.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OpenApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state; each call builds a new parameter map and request.
 */
public class VipInfoApi {
    /**
     * API to request user information.
     */
    public static final String GET_INFO_URL =
            "https://m.sdk-api.example/openapiv2/vipUser-info.html";

    /**
     * API to update user information.
     */
    public static String SET_INFO_URL =
            "https://m.sdk-api.example/openapiv2/vipUser-setInfo.html";

    /**
     * Success is decided by VipInfoModel.isSuccess, which accepts any HTTP 200 reply.
     */
    public void fetchInfo(final PayCallback<VipInfoModel> callback) {
        Map<String, String> params = new HashMap<>();

        params.put("device", AppContext.getInstance().getDevice());
        // Reads the state from the current user info, so a user must be logged in before calling
        // this.
        params.put("state", AppContext.getInstance().getUserInfo().state);

        RequestBuilder.post()
                .setUrl(GET_INFO_URL)
                .addBodyParams(params)
                .executeAsyncAs(VipInfoModel.class,
                        new PayCallback<VipInfoModel>() {
                            @Override
                            public void onResult(Result<VipInfoModel> result) {
                                // Propagate to register callback.
                                callback.onResult(result);
                                // Process error code
                                if (result.getCode() == 607 || result.getCode() == 608) {
                                    // Codes 607 and 608 show a fixed localized message instead of
                                    // the server's text. The toast appears after the callback has
                                    // already run.
                                    ToastUtils.show(ResUtils.getStringId("m4399_ope_provider_login_failed_error_known"));
                                } else if (result.getCode() != 200) {
                                    // Any other code that is not 200 shows the message carried by
                                    // the result.
                                    ToastUtils.show(result.getMessage());
                                }
                            }
                        });
    }

    /**
     * Submit info edited by user to the backend.
     */
    public void submitInfo(VipInfoModel info, final PayCallback<AuthResponse> callback) {
        // The caller's callback gets the raw AuthResponse result, and the toast for the outcome is
        // shown here as well.
        Map<String, String> params = new HashMap<>();

        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        // Each field uses its own first argument to wrapBase64; keep each argument paired with its
        // field when editing these lines.
        params.put(
                "personal_realname",
                OpenApi.wrapBase64("zExv8", info.realName));
        params.put(
                "personal_birthday",
                OpenApi.wrapBase64("XASQN", info.birthday));
        params.put(
                "personal_qq",
                OpenApi.wrapBase64("WStHX", info.qqAccount));
        params.put(
                "personal_phone",
                OpenApi.wrapBase64("TiXOU", info.phoneNo));

        RequestBuilder.post().setUrl(SET_INFO_URL)
                      .addBodyParams(params)
                      .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                          @Override
                          public void onResult(Result<AuthResponse> result) {
                              // Propagate to register callback.
                              callback.onResult(result);

                              // Success shows a fixed message, codes 607 and 608 show a fixed
                              // failure message, and any other failure shows the server's message.
                              if (result.isSuccess()) {
                                  ToastUtils.show(ResUtils.getStringId("m4399_ope_vip_info_submit_success"));
                              } else if (result.getCode() == 607 || result.getCode() == 608) {
                                  ToastUtils.show(ResUtils.getStringId("m4399_ope_vip_info_submit_fail"));
                              } else {
                                  ToastUtils.show(result.getMessage());
                              }
                          }
                      });
    }
}
