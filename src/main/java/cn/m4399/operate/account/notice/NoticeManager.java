/*
 * Decides whether to show the notice and chains the coupon popup after it. A stored flag, on by
 * default, is cleared before the fetch, so later calls return early until setEnabled(true) is
 * called. On a successful fetch the dialog is shown, and when it closes the "don't show again"
 * checkbox decides whether the server is told to close that notice.
 */
package cn.m4399.operate.account.notice;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.coupon.CouponPopManager;

public class NoticeManager {
    public static final String KEY_NOTICE_ENABLE = "key_notice_enable";
    /**
     * Created eagerly; the instance holds no state of its own, because the flag lives in
     * PrefsStore.
     */
    public static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    private boolean isEnabled() {
        return PrefsStore.getBoolean(KEY_NOTICE_ENABLE, true);
    }

    public void showNoticeIfNeeded() {
        if (!isEnabled()) {
            return;
        }
        // Cleared before the request rather than after it, so a second call made while the fetch
        // is in flight already returns early.
        setEnabled(false);

        NoticeApi.fetchNotice(new PayCallback<NoticeApi.NoticeInfo>() {
            @Override
            public void onResult(Result<NoticeApi.NoticeInfo> data) {
                if (data.isSuccess()) {
                    final NoticeApi.NoticeInfo info = data.getData();
                    NoticeDialog dialog = new NoticeDialog(info.title, info.content);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NoticeDialog noticeDialog = (NoticeDialog) dialog;
                            CheckBox ckChecked = (CheckBox) noticeDialog.findViewById(
                                ResUtils.id("m4399_ope_id_cb_select_not_tip"));
                            // The checkbox is read from the dialog's layout at dismiss time, so
                            // its final state is what counts.
                            if (ckChecked.isChecked()) {
                                NoticeApi.closeNotice(info.id);
                            }
                            // Coupons are fetched after every dismissal, whether or not the notice
                            // was closed.
                            CouponPopManager.fetchNewCoupon();
                        }
                    });
                    dialog.show();
                } else if (data.getCode() == 10605) {
                    CouponPopManager.fetchNewCoupon();
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        PrefsStore.putBoolean(KEY_NOTICE_ENABLE, enabled);
    }
}
