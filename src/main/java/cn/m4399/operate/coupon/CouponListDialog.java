/*
 * Builds the coupon page url from the operate config with the user's uid as a query parameter. It
 * then opens that url in the full-screen web dialog, using the SDK's html layout and the coupon
 * list title.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ConfigResponse;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * The player's coupon list: the game config's coupon page (my_coupon_url) for the given user, in
 * a full-screen web dialog. Closing it lets the pay screen fetch its coupons again.
 */
public class CouponListDialog extends HtmlFullScreenDialog {

    public CouponListDialog(Activity activity, String userId) {
        super(activity, buildUrl(userId),
                new AbsDialog.DialogParams()
                        .setLayoutRes(ResUtils.layoutId("m4399_ope_support_fragment_html"))
                        .setTitleRes(ResUtils.stringId("m4399_pay_coupon_list_title")));
        // Records the activity as the dialog's owner, which getOwnerActivity then returns.
        setOwnerActivity(activity);
    }

    private static String buildUrl(String userId) {
        ConfigResponse.OperateConfig config = AppContext.getInstance().getOperateConfig();
        // With no config the base url is empty, so the result is only the query: userId "123"
        // gives "?uid=123".
        String url = config == null ? "" : config.myCouponUrl;
        return Uri.parse(url).buildUpon().appendQueryParameter("uid", userId).build().toString();
    }
}
