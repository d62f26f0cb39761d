/*
 * Starts the phone-binding flow by posting the device id, the user's state value and a binding
 * type to the service, with a loading dialog shown while it waits. A 200 reply carries the page
 * address in its JSON "url" field, and that page opens in BindPhoneFragment inside
 * OperateActivity. A 201 reply means the phone is already bound and goes to the given listener as
 * success. Any other code goes to it as failure with the general network error text. The given
 * listener only hears these immediate outcomes; the page reports through AppContext's listener.
 */
package cn.m4399.operate.main.bindphone;

import android.app.Activity;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：用户绑定手机
 */

public class BindPhoneLauncher {
    public static final String SAFE_BIND_PHONE_TYPE = "SAFE_BIND_PHONE";
    public static final String BIND_PHONE_URL = "https://m.operateapi.example/openapiv2/oauth-geturl.html";

    public static void launchBindPhone(final Activity activity,
                                       final OperateCenter.OnPhoneBindResultListener listener) {
        // An invalid activity ends the call quietly: no request is sent and the listener is never
        // called.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(activity, ResUtils.getResId("m4399_ope_loading"));
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", AppContext.getInstance().getDeviceId());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("type", SAFE_BIND_PHONE_TYPE);
        RequestBuilder.post().setUrl(BIND_PHONE_URL)
                .addBodyParams(params)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> response) {
                        // Every branch dismisses the dialog first. The isShowing guard covers a
                        // dialog that is already gone.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (response.getCode() == 200) {
                            // The entry URL is read with optString, so a reply without "url" still
                            // opens the page, with an empty address.
                            HtmlFullScreenFragment54.newLauncher().setFragmentClass(BindPhoneFragment.class)
                                    .setEntryUrl(response.getData().getJson().optString("url"))
                                    .startInContainer(activity, OperateActivity.class);
                        } else if (response.getCode() == 201) {
                            String msg = ResUtils.getString(ResUtils
                                    .getResId("m4399_ope_bind_phone_has_bound"));
                            // The already-bound case is reported with RESULT_SUCCESS and the
                            // already-bound message, so callers can tell it apart only by the
                            // text.
                            listener.onPhoneBindResult(BindPhoneFragment.RESULT_SUCCESS, msg);
                        } else {
                            String msg = ResUtils
                                    .getString(ResUtils.getResId("m4399_network_error_normal"));
                            // Every code other than 200 and 201, whether a server error or a
                            // transport error, gets the same failure code and network error text.
                            listener.onPhoneBindResult(BindPhoneFragment.RESULT_FAILED, msg);
                        }
                    }
                });
    }
}
