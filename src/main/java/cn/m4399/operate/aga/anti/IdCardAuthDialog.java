/*
 * An ID card real-name form whose texts, visibility and input limits come from AuthPageData.
 * Callers must set the listeners and the close callback before show(). onCreate records whether a
 * close callback exists, and bindListeners attaches the close and account listeners only at that
 * point. Commit submits the name and ID number through RealNameAuth: success calls the close
 * callback if it was recorded and shows a toast, and failure puts the message in the warning row.
 * The foreign and help links open full-screen pages in OperateActivity, and anchors inside the
 * texts go through onResult to UrlJumpHandler.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.AuthPageData;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Link;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.SimpleTextWatcher;

public class IdCardAuthDialog extends CloseDialog implements View.OnClickListener, PayCallback<String> {
    /**
     * This runs after a successful submission, but only if it was set before onCreate; see
     * closeCallbackSet.
     */
    public PayCallback<Void> closeCallback;
    public final AuthPageData authData;
    public View.OnClickListener closeClickListener;
    public View.OnClickListener accountClickListener;
    public TouchListener touchListener;
    /**
     * The view fields below are filled in onCreate and are null until the dialog is created.
     */
    public IdCardNameEditText nameEdit;
    public IdCardSerialEditText serialEdit;
    public AlignTextView warnTip;
    public TextView commitButton;
    public ImageView warnIcon;
    /**
     * A snapshot taken in onCreate. It also chooses between the callbackAccount and account
     * sections in bindContent, so it must be set before bindContent runs.
     */
    public boolean closeCallbackSet;

    public IdCardAuthDialog(Activity ownerAct, AuthPageData authData) {
        super(ownerAct, new AbsDialog.DialogParams().setLayoutRes(ResUtils.layoutId("m4399_ope_auth_dialog"))
                .setTheme(ResUtils.styleId("m4399.Operate.Theme.Dialog.Translucent"))
                .setWidthRes(ResUtils.dimenId("m4399_ope_aga_guest_auth_w")));
        setOwnerActivity(ownerAct);
        this.authData = authData;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.viewId("m4399_ope_id_tv_commit")) {
            RealNameAuth.submitRealName(getOwnerActivity(),
                    nameEdit.getText().toString(), serialEdit.getText().toString(), this, null,
                    new PayCallback<RealNameAuth.IdCardInfo>() {

                        @Override
                        public void onResult(Result<RealNameAuth.IdCardInfo> result) {
                            if (result.isSuccess()) {
                                // If setCloseCallback was called after onCreate, this flag is
                                // still false and the callback is skipped.
                                if (closeCallbackSet)
                                    closeCallback.onResult(Result.SUCCESS);

                                ToastUtils.show(result.getMessage());
                            } else {
                                // A network error is replaced by a local string. An empty message
                                // leaves the warning row as it was.
                                String msg = result.isNetworkError()
                                        ? ResUtils.getString(ResUtils.stringId("m4399_ope_provider_no_network"))
                                        : result.getMessage();

                                if (TextUtils.isEmpty(msg)) {
                                    return;
                                }

                                warnTip.setContent(msg, ResUtils.color("m4399_ope_color_ff5b45"), 2.0F, 12);
                                // The warning row is shown when either the icon or the tip is
                                // visible. warnIcon was assigned in bindContent.
                                findViewById(ResUtils.viewId("m4399_ope_id_ll_warn_tip"))
                                        .setVisibility((warnIcon.getVisibility() == View.VISIBLE || warnTip.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                            }
                        }

                    });
        } else if (v.getId() == ResUtils.viewId("m4399_ope_id_atv_foreign")) {
            AppContext appContext = AppContext.getInstance();
            UserInfo2 userInfo = appContext.getUserInfo();
            // The foreign link URL is a format template filled with the uid, the access token and
            // the game key, in that order.
            HtmlFullScreenFragment54.newLauncher().setFragmentClass(ForeignFragment.class)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setEntryUrl(String.format(authData.foreignLink.url,
                            userInfo.uid, userInfo.accessToken, appContext.getGameInfo().gameKey))
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == ResUtils.viewId("m4399_ope_id_atv_link")) {
            Link link = authData.helpLink;
            // The feedback page needs the current user's identity appended
            String url = link.url != null && link.url.contains("my.operate.example/feedback/")
                    ? link.url + "&udid=" + AppContext.getInstance().getDeviceId()
                    + "&uid=" + AppContext.getInstance().getUserInfo().uid
                    + "&accessToken=" + AppContext.getInstance().getUserInfo().accessToken
                    : link.url;

            HtmlFullScreenFragment54.newLauncher().setFragmentClass(UCFragment.class)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setEntryUrl(url)
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the form; it closes only through the close listener or
        // callbacks.
        setCanceledOnTouchOutside(false);

        // This must come before bindContent, which reads the flag to choose the account section.
        closeCallbackSet = closeCallback != null;
        ImageView closeIcon = findViewById(ResUtils.viewId("m4399_ope_id_iv_close"));
        LinearLayout accountLayout = findViewById(ResUtils.viewId("m4399_ope_id_ll_account"));
        TextView accountLabel = findViewById(ResUtils.viewId("m4399_ope_id_tv_account"));
        AlignTextView titleHint = findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        warnTip = findViewById(ResUtils.viewId("m4399_ope_id_atv_warn_tip"));
        TextView nameLabel = findViewById(ResUtils.viewId("m4399_ope_id_tv_name"));
        TextView identifyLabel = findViewById(ResUtils.viewId("m4399_ope_id_tv_identify"));
        AlignTextView hintTip = findViewById(ResUtils.viewId("m4399_ope_id_atv_tip"));
        AlignTextView foreignLink = findViewById(ResUtils.viewId("m4399_ope_id_atv_foreign"));
        AlignTextView regardLink = findViewById(ResUtils.viewId("m4399_ope_id_atv_link"));
        commitButton = findViewById(ResUtils.viewId("m4399_ope_id_tv_commit"));
        nameEdit = findViewById(ResUtils.viewId("m4399_ope_id_edt_name"));
        serialEdit = findViewById(ResUtils.viewId("m4399_ope_id_edt_identify"));
        AlignTextView destroyText = findViewById(ResUtils.viewId("m4399_ope_id_atv_destroy"));

        // bindContent runs first because it assigns warnIcon and sets the content that the
        // listeners and the commit handler depend on.
        bindContent(closeIcon, accountLayout, accountLabel, titleHint, warnTip, nameLabel,
                identifyLabel, hintTip, foreignLink, regardLink, destroyText);

        bindListeners(closeIcon, accountLayout, titleHint, warnTip, hintTip, regardLink,
                foreignLink, destroyText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded to the touch listener; the event still goes to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null)
            touchListener.onTouch(event);

        return super.onTouchEvent(event);
    }

    private void bindContent(ImageView closeIcon, LinearLayout accountLayout, TextView accountLabel,
            AlignTextView titleHint, AlignTextView warnTip, TextView nameLabel,
            TextView identifyLabel, AlignTextView hintTip, AlignTextView foreignLink,
            AlignTextView regardLink, AlignTextView destroyText) {
        // The close icon is hidden when closeAction has an empty URL, although a click on it runs
        // closeClickListener rather than that URL.
        closeIcon.setVisibility(TextUtils.isEmpty(authData.closeAction.url) ? View.GONE : View.VISIBLE);

        AuthPageData.Section section = closeCallbackSet ? authData.callbackAccount : authData.account;
        // A hidden section uses INVISIBLE, not GONE, so it keeps its space in the layout.
        accountLayout.setVisibility(section.visible ? View.VISIBLE : View.INVISIBLE);

        accountLabel.setText(section.text);

        titleHint.setContent(authData.title, ResUtils.color("m4399_ope_color_333333"), 3.0F, 15);

        warnIcon = findViewById(ResUtils.viewId("m4399_ope_id_iv_warn_tip"));
        warnTip.setContent(authData.warnTip, ResUtils.color("m4399_ope_color_ff5b45"), 2.0F, 12);
        // Only warnIconType 1 shows the icon; any other value hides it.
        warnIcon.setVisibility(authData.warnIconType == 1 ? View.VISIBLE : View.GONE);
        findViewById(ResUtils.viewId("m4399_ope_id_ll_warn_tip"))
                .setVisibility((warnIcon.getVisibility() == View.VISIBLE || warnTip.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

        setTextOrHide(nameLabel, authData.nameLabel);
        setTextOrHide(identifyLabel, authData.idNumberLabel);
        // Each input field follows its label, so an empty label text hides both the label and its
        // field.
        nameEdit.setVisibility(nameLabel.getVisibility());
        serialEdit.setVisibility(identifyLabel.getVisibility());
        nameEdit.setHint(authData.nameHint);
        serialEdit.setHint(authData.idNumberHint);
        nameEdit.setConstraintLength(authData.nameMaxLength);
        serialEdit.setConstraintLength(authData.idNumberMaxLength);

        hintTip.setContent(authData.tip, ResUtils.color("m4399_ope_color_bbbbbb"), 2.0F, 13);
        foreignLink.setContent(authData.foreignLink.text, ResUtils.color("m4399_ope_color_primary"), 2.0F, 13);
        regardLink.setContent(authData.helpLink.text, ResUtils.color("m4399_ope_color_primary"), 2.0F, 13);
        // The separator appears only when both links are visible; the container appears when at
        // least one is.
        findViewById(ResUtils.viewId("m4399_ope_id_view_line"))
                .setVisibility(foreignLink.getVisibility() == View.VISIBLE && regardLink.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        findViewById(ResUtils.viewId("m4399_ope_id_ll_link"))
                .setVisibility((foreignLink.getVisibility() == View.VISIBLE || regardLink.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

        // The commit button is hidden when its text is empty. Its enabled state changes only when
        // the text watcher fires.
        setTextOrHide(this.commitButton, authData.commitAction.text);
        destroyText.setContent(authData.destroyAction.text, ResUtils.color("m4399_ope_color_bbbbbb"), 2.0F, 11);
    }

    public IdCardAuthDialog setAccountClickListener(View.OnClickListener listener) {
        this.accountClickListener = listener;
        return this;
    }

    /**
     * A null or empty text gives GONE; otherwise the view is made visible and its text is set.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    private void bindListeners(ImageView closeIcon, LinearLayout accountLayout,
            AlignTextView titleHint, AlignTextView warnTip, AlignTextView hintTip,
            AlignTextView regardLink, AlignTextView foreignLink, AlignTextView destroyText) {
        // The listeners are read once, here in onCreate, so setting them after the dialog is
        // created does not reach the views.
        closeIcon.setOnClickListener(closeClickListener);
        accountLayout.setOnClickListener(accountClickListener);
        // One watcher is shared by both fields. Commit is enabled only when both are non-empty;
        // for example, a filled name with an empty ID number leaves it disabled.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                commitButton.setEnabled(!TextUtils.isEmpty(nameEdit.getText()) && !TextUtils.isEmpty(serialEdit.getText()));
            }
        };
        nameEdit.addTextChangedListener(watcher);
        serialEdit.addTextChangedListener(watcher);
        // The help and foreign links get both a view click (handled in onClick) and a label-anchor
        // click (handled in onResult).
        regardLink.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        foreignLink.setOnClickListener(this);
        titleHint.setOnALabelClick(this);
        warnTip.setOnALabelClick(this);
        hintTip.setOnALabelClick(this);
        regardLink.setOnALabelClick(this);
        foreignLink.setOnALabelClick(this);
        destroyText.setOnALabelClick(this);
    }

    public IdCardAuthDialog setCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
        return this;
    }

    public IdCardAuthDialog setTouchListener(TouchListener listener) {
        this.touchListener = listener;
        return this;
    }

    /**
     * This returns void, so it ends a builder chain. It must be called before show() for the
     * recorded flag to see it.
     */
    public void setCloseCallback(PayCallback<Void> callback) {
        this.closeCallback = callback;
    }

    /**
     * Anchor clicks in any bound label are passed to UrlJumpHandler with the owner activity and
     * this dialog.
     */
    @Override
    public void onResult(Result<String> result) {
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

}
