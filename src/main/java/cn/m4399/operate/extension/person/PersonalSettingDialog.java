/*
 * Builds the user-center settings dialog from the current user info and a SettingInfo fetched from
 * the server. setupContent wires the nav bar and fills the VIP, phone binding, password,
 * identity-card and logout rows, plus a version line. Row taps record an ActionStats event and
 * open the matching flow. The phone row is redrawn when the dialog regains focus or when a bind
 * callback finds a phone on record. The identity-card row is rebuilt from freshly fetched settings
 * after its web flow reports success. Confirming logout and the nav tool button both send the
 * shared close broadcast, so all personal dialogs close.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ActionStats;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.extension.person.PersonalSettingsLauncher.SettingInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.DialogBuilder;

/**
 * 用户中心
 */
public class PersonalSettingDialog extends BasePersonalDialog {
    /**
     * Must be non-null before setupContent, since initIdCardRow reads it directly; it is replaced
     * with newly fetched data after the card page reports back.
     */
    public SettingInfo settings;

    public PersonalSettingDialog(Activity activity, SettingInfo info) {
        super(activity, new AbsDialog.DialogParams().setLayoutRes(ResUtils.getLayoutId("m4399_ope_uc_setting_dialog")));
        setOwnerActivity(activity);
        this.settings = info;
    }

    @Override
    public void setupButtons() {
        //Override the method, and this is empty.
    }

    @Override
    public void setupContent() {
        super.setupContent();
        DialogBuilder navBar = new DialogBuilder(findViewById(ResUtils.getViewId("m4399_ope_id_ll_container")));
        navBar.setTitle(ResUtils.getStringValue(ResUtils.getStringRes("m4399_ope_uc_title")))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                })
                .setToolClickListener(ResUtils.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateBack();
                    }
                });

        // Row order matters only for lookups: every row is found by id in the settings layout,
        // which must contain all five.
        initVipRow();
        initBindPhoneRow();
        initPasswordRow();
        initIdCardRow();
        initLogoutRow();

        ((TextView) findViewById(ResUtils.getViewId("m4399_ope_id_tv_version"))).setText(
                ResUtils.formatString(
                        ResUtils.getStringRes("m4399_ope_vip_info_version"),
                        AppContext.getVersion()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A phone bound while another dialog held focus shows up here once this dialog regains
        // focus.
        if (EmptyChecker.allNonEmpty(getAccount().phone)) {
            updateBindPhoneColor();
        }
    }

    private void initIdCardRow() {
        ViewGroup tab = (ViewGroup) findViewById(ResUtils.getViewId("assist_center_bind_id_card"));
        ((TextView) tab.findViewById(ResUtils.getViewId("m4399_ope_id_user_center_setting"))).setText(settings.label);
        TextView statusLabel = (TextView) tab.findViewById(ResUtils.getViewId("m4399_ope_id_user_setting_prompt"));
        // The status text is parsed as HTML; an empty value leaves the prompt's visibility as it
        // was.
        if (!TextUtils.isEmpty(settings.statusLabel)) {
            statusLabel.setVisibility(View.VISIBLE);
            statusLabel.setText(Html.fromHtml(settings.statusLabel));
        }
        // Any action other than "disable", including an empty one, keeps the row enabled with its
        // arrow shown; hidden removes the row entirely.
        final boolean enabled = !"disable".equals(settings.action);
        tab.findViewById(ResUtils.getViewId("m4399_ope_id_user_arrow")).setVisibility(enabled ? View.VISIBLE : View.GONE);
        tab.setEnabled(enabled);
        tab.setVisibility(settings.hidden ? View.GONE : View.VISIBLE);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionStats.record(25);
                // Only the url and toast actions act on a tap; any other action value just records
                // the stat.
                if ("url".equals(settings.action)) {
                    // false is the close-after-bind flag. When the page reports success, the
                    // settings are refetched and the row rebuilt.
                    BindIdCardFragment.launchUrl(getOwnerActivity(), false, settings.urlTitle, settings.url, new PayCallback<Void>() {
                        @Override
                        public void onResult(Result<Void> result) {
                            PersonalSettingsLauncher.fetchSettings(getOwnerActivity(), new PayCallback<SettingInfo>() {
                                @Override
                                public void onResult(Result<SettingInfo> result) {
                                    // fetchSettings calls back only on success, so the row is
                                    // rebuilt only from a successful response.
                                    settings = result.getData();
                                    initIdCardRow();
                                }
                            });
                        }
                    });
                } else if ("toast".equals(settings.action)) {
                    ToastUtils.show(settings.toast);
                }
            }
        });
    }

    private void initBindPhoneRow() {
        // With a phone on file, the row shows the number in the primary color and gets no click
        // listener here. Otherwise it shows the bind prompt in a separate prompt color and opens
        // the bind flow on tap.
        if (EmptyChecker.allNonEmpty(getAccount().phone)) {
            updateBindPhoneColor();
        } else {
            TextView statusLabel = (TextView) bindRow(
                    ResUtils.getViewId("m4399_ope_id_ll_bind_phone"),
                    ResUtils.getStringRes("m4399_ope_uc_action_bind_phone"),
                    ResUtils.getStringValue(ResUtils.getStringRes("m4399_ope_uc_action_bind_phone_sub_title")))
                    .findViewById(ResUtils.getViewId("m4399_ope_id_user_setting_prompt"));
            statusLabel.setTextColor(ResUtils.getColor(ResUtils.getColorRes("m4399_ope_color_999999")));
            setOnClick(ResUtils.getViewId("m4399_ope_id_ll_bind_phone"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionStats.record(22);
                    BindPhoneDialog.showBindPhone(getOwnerActivity(), new PayCallback<Void>() {
                        @Override
                        public void onResult(Result<Void> result) {
                            // Rechecks user info instead of trusting the result, so the color
                            // change and toast appear only when a phone is now on record.
                            if (EmptyChecker.allNonEmpty(getAccount().phone)) {
                                updateBindPhoneColor();
                                ToastUtils.show(ResUtils.getStringRes("m4399_ope_uc_action_bind_phone_success"));
                            }
                        }
                    });
                }
            });
        }
    }

    private void initPasswordRow() {
        // A null sub label leaves the prompt as the layout defines it.
        bindRow(ResUtils.getViewId("m4399_ope_id_ll_center_pwd"), ResUtils.getStringRes("m4399_ope_uc_action_change_pwd"), null);
        setOnClick(ResUtils.getViewId("m4399_ope_id_ll_center_pwd"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionStats.record(23);
                ChangePasswordDialog.showChangePassword(getOwnerActivity());
            }
        });
    }

    private void initLogoutRow() {
        bindRow(ResUtils.getViewId("m4399_ope_id_ll_logout_account"), ResUtils.getStringRes("m4399_ope_uc_action_logout"), null);
        setOnClick(ResUtils.getViewId("m4399_ope_id_ll_logout_account"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionStats.record(24);
                // Unlike the password notice, this one also has a cancel button.
                ConfirmDialog dialog = new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogParams()
                        .setPositiveButton(ResUtils.getStringRes("m4399_ope_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The confirm dialog and all personal dialogs are closed
                                        // before AccountManager.logoutAndNotify(true) runs.
                                        dialogInterface.dismiss();
                                        PersonalSettingDialog.this.navigateBack();
                                        AccountManager.logoutAndNotify(true);
                                    }
                                })
                        .setTitleRes(ResUtils.getStringRes("m4399_ope_uc_logout_warning_msg"))
                        .setNegativeButton(ResUtils.getStringRes("m4399_action_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel closes only the confirmation and leaves the
                                        // settings dialog open.
                                        dialogInterface.dismiss();
                                    }
                                }));
                dialog.show();
            }
        });
    }

    private void initVipRow() {
        ViewGroup viewVipInfo = bindRow(ResUtils.getViewId("m4399_ope_id_ll_vip_info"),
                ResUtils.getStringRes("m4399_ope_vip_info_title"), null);
        // The VIP row appears only for a non-zero vipLevel; level 0 hides it.
        if (getAccount().vipLevel != 0) {
            viewVipInfo.setVisibility(View.VISIBLE);
            viewVipInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionStats.record(26);
                    // Activity.runOnUiThread runs the action immediately when already on the UI
                    // thread, otherwise it posts it.
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VipInfoDialog(getOwnerActivity()).show();
                        }
                    });
                }
            });
        } else {
            viewVipInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Bind with the specified label and sub label.
     *
     * @param viewId       The id of ViewGroup for the row
     * @param contentResId The res id of the text content.
     * @param subLabel     Sub label after the label.
     * @return The ViewGroup who is expected to bound with
     * {@link android.view.View.OnClickListener}, if need.
     */
    private ViewGroup bindRow(int viewId, int contentResId,
                              String subLabel) {
        // The row must contain both the label and prompt ids; contentResId is a string resource id
        // applied through setText(int).
        ViewGroup row = (ViewGroup) findViewById(viewId);
        TextView label = (TextView) row.findViewById(ResUtils.getViewId("m4399_ope_id_user_center_setting"));
        label.setText(contentResId);

        // With null the prompt is left untouched, so a sub label set earlier stays visible.
        if (null != subLabel) {
            TextView prompt = (TextView) row.findViewById(ResUtils.getViewId("m4399_ope_id_user_setting_prompt"));
            prompt.setText(subLabel);
            prompt.setVisibility(View.VISIBLE);
        }
        return row;
    }

    /**
     * Update the color among prompt text views
     */
    private void updateBindPhoneColor() {
        // Reuses bindRow to put the current phone number into the prompt and then colors it; both
        // callers check first that the phone is non-empty.
        TextView viewBindPhone = (TextView) bindRow(
                ResUtils.getViewId("m4399_ope_id_ll_bind_phone"),
                ResUtils.getStringRes("m4399_ope_uc_action_bind_phone"),
                AppContext.getInstance().getUserInfo().phone
        ).findViewById(ResUtils.getViewId("m4399_ope_id_user_setting_prompt"));
        viewBindPhone.setTextColor(ResUtils.getColor(ResUtils.getColorRes("m4399_color_primary")));
    }

    private UserInfo2 getAccount() {
        // Read from AppContext on each call, so the rows reflect info refreshed by the bind flows.
        return AppContext.getInstance().getUserInfo();
    }
}
