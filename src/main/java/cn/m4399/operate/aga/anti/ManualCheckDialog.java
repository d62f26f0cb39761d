/*
 * Shows a manual-review notice dialog whose text, links and buttons all come from the PopupConfig2
 * passed in, and opens web pages when those links are tapped. onCreate finds the views,
 * bindContent fills the text and decides which rows show, and bindLinks attaches the click
 * handlers. Because of that order, the close, account and touch listeners must be set through the
 * chained setters before the dialog is first created. Taps on the review button, the foreign link
 * and the feedback link arrive in onClick, which builds a URL and launches a full-screen web
 * fragment inside OperateActivity. Strings delivered to onResult are passed on to UrlJumpHandler.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Link;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig2;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;

public class ManualCheckDialog extends CloseDialog
        implements View.OnClickListener, PayCallback<String> {

    /**
     * Source of every string, link and visibility switch the dialog shows. It is read in
     * bindContent and again on each click without null checks, so it and its nested buttons, link,
     * emptyKeyLink, closeButton, switchAccountButton and lawContent must be non-null.
     */
    public final PopupConfig2 authInfo;

    /**
     * Read only once, in bindLinks during onCreate, so assigning it after the dialog is created
     * does not reach the close icon.
     */
    public View.OnClickListener closeListener;
    /**
     * Also read only during onCreate; it becomes the account row's click handler.
     */
    public View.OnClickListener accountClickListener;
    /**
     * Notified from onTouchEvent for ACTION_DOWN only. When it is null, touches just go to the
     * base class.
     */
    public TouchListener touchListener;

    /**
     * englishVersion picks the base dialog theme, and otherwise the translucent operate theme is
     * used; the layout and width are fixed. The activity is stored as owner because every page
     * launch and the UrlJumpHandler call use getOwnerActivity().
     */
    public ManualCheckDialog(Activity context, PopupConfig2 authInfo, boolean englishVersion) {
        super(context, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_auth_manual_check_dialog"))
                .setTheme(englishVersion ? ResUtils.style("m4399.Theme.Dialog.Base") :
                        ResUtils.style("m4399.Operate.Theme.Dialog.Translucent"))
                .setWidthRes(ResUtils.dimen("m4399_ope_aga_guest_auth_w")));
        setOwnerActivity(context);
        this.authInfo = authInfo;
    }

    /**
     * Returns this so it can be chained with the other setters before the dialog is shown.
     */
    public ManualCheckDialog setAccountClickListener(View.OnClickListener clickListener) {
        this.accountClickListener = clickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The review button and the foreign link share the same launch path and differ only in
        // which URL template they format.
        if (v.getId() == ResUtils.id("m4399_ope_id_tv_review")) {
            AppContext appContext = AppContext.getInstance();
            UserInfo2 userInfo = appContext.getUserInfo();

            // The template is filled with String.format in the order uid, accessToken, gameKey, so
            // its placeholders must follow that order. A template needing more than these three
            // arguments throws.
            HtmlFullScreenFragment54.newLauncher()
                    .setFragmentClass(ForeignFragment.class)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setEntryUrl(String.format(authInfo.buttons.url, userInfo.uid, userInfo.accessToken,
                            appContext.getGameInfo().gameKey))
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == ResUtils.id("m4399_ope_id_atv_foreign")) {
            AppContext appContext = AppContext.getInstance();
            UserInfo2 userInfo = appContext.getUserInfo();

            // Same launch as the review button, but the URL is formatted from emptyKeyLink.url.
            HtmlFullScreenFragment54.newLauncher()
                    .setFragmentClass(ForeignFragment.class)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setEntryUrl(String.format(authInfo.emptyKeyLink.url, userInfo.uid, userInfo.accessToken,
                            appContext.getGameInfo().gameKey))
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == ResUtils.id("m4399_ope_id_atv_link")) {
            Link link = authInfo.link;
            String url = link.url;
            // Feedback pages also get the device and account credentials
            if (url != null && isFeedbackUrl(url)) {
                // Parameters are appended with '&', so the link is expected to carry a query
                // already; for example '.../feedback/?a=1' becomes
                // '.../feedback/?a=1&udid=...&uid=...&accessToken=...'.
                url += "&udid=" + AppContext.getInstance().getDeviceId();
                url += "&uid=" + AppContext.getInstance().getUserInfo().uid;
                url += "&accessToken=" + AppContext.getInstance().getUserInfo().accessToken;
            }
            // Unlike the other two branches, the feedback link opens UCFragment, and a null url is
            // passed through without the extra parameters.
            HtmlFullScreenFragment54.newLauncher()
                    .setFragmentClass(UCFragment.class)
                    .setNavigation(DialogBuilder.MODE_INSIDE)
                    .setEntryUrl(url)
                    .startInContainer(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not dismiss the dialog, so closing is left to the close icon's
        // listener and other code paths.
        setCanceledOnTouchOutside(false);

        ImageView closeIcon = (ImageView) findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        LinearLayout accountLayout = (LinearLayout) findViewById(ResUtils.id("m4399_ope_id_ll_account"));
        TextView accountName = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_account"));
        AlignTextView titleText = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        AlignTextView hintContent = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_warn_tip"));
        AlignTextView extraText = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_tip"));
        TextView reviewText = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_review"));
        AlignTextView foreignText = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_foreign"));
        AlignTextView feedbackText = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_link"));
        AlignTextView destroyText = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_destroy"));

        // Views are looked up once and passed down rather than stored, so no code outside onCreate
        // holds a handle to them.
        bindContent(closeIcon, accountLayout, accountName, titleText, hintContent,
                extraText, reviewText, foreignText, feedbackText, destroyText);
        bindLinks(closeIcon, accountLayout, titleText, hintContent, extraText,
                reviewText, foreignText, feedbackText, destroyText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, so each tap notifies the listener once. The event still
        // reaches the base class either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private void bindContent(ImageView closeIcon, LinearLayout accountLayout, TextView accountName, AlignTextView titleText,
                             AlignTextView hintContent, AlignTextView extraText, TextView reviewText,
                             AlignTextView foreignText, AlignTextView feedbackText, AlignTextView destroyText) {
        // The close icon is shown whenever closeButton.func is non-empty; what func holds is not
        // checked here.
        closeIcon.setVisibility(TextUtils.isEmpty(authInfo.closeButton.func) ? View.GONE : View.VISIBLE);
        PopupConfig2.SwitchAccountButton accountSwitch = authInfo.switchAccountButton;
        // INVISIBLE rather than GONE keeps the account row's space, so the layout does not shift
        // when switching is turned off.
        accountLayout.setVisibility(accountSwitch.show ? View.VISIBLE : View.INVISIBLE);
        accountName.setText(accountSwitch.name);

        titleText.setStyledText(authInfo.title, ResUtils.color("m4399_ope_color_333333"), 3, 15);
        final ImageView warnIcon = (ImageView) findViewById(ResUtils.id("m4399_ope_id_iv_warn_tip"));
        hintContent.setStyledText(authInfo.errTips, ResUtils.color("m4399_ope_color_ff5b45"), 2, 12);
        // The warn icon shows only when errTipsIcon equals 1.
        warnIcon.setVisibility(authInfo.errTipsIcon == 1 ? View.VISIBLE : View.GONE);
        // The warn row stays visible if either the icon or the tip text is visible. It reads
        // hintContent's visibility after setStyledText has run, so whatever that call leaves
        // decides the row.
        findViewById(ResUtils.id("m4399_ope_id_ll_warn_tip")).setVisibility(warnIcon.getVisibility() == View.VISIBLE ||
                hintContent.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        extraText.setStyledText(authInfo.tips, ResUtils.color("m4399_ope_color_bbbbbb"), 2, 13);
        foreignText.setStyledText(authInfo.emptyKeyLink.text, ResUtils.color("m4399_ope_color_primary"), 2, 13);
        feedbackText.setStyledText(authInfo.link.text, ResUtils.color("m4399_ope_color_primary"), 2, 13);
        // The divider shows only when both links are visible, while the link row shows when at
        // least one is. For example, with only feedbackText visible the row is VISIBLE and the
        // divider is GONE.
        findViewById(ResUtils.id("m4399_ope_id_view_line")).setVisibility(foreignText.getVisibility() == View.VISIBLE
                && feedbackText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        findViewById(ResUtils.id("m4399_ope_id_ll_link")).setVisibility(foreignText.getVisibility() == View.VISIBLE ||
                feedbackText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        // The review button is hidden when buttons.name is null or empty.
        setTextOrHide(reviewText, authInfo.buttons.name);

        destroyText.setStyledText(authInfo.lawContent.content, ResUtils.color("m4399_ope_color_bbbbbb"), 2, 11);
    }

    /**
     * The host match ignores letter case, and the path must begin with '/feedback/'. A path of
     * exactly '/feedback' does not match because the trailing slash is required.
     */
    private static boolean isFeedbackUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "my.gamesite.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith("/feedback/");
    }

    /**
     * Null and empty are treated the same. VISIBLE is set explicitly so that a view hidden earlier
     * is shown again when text arrives.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void bindLinks(ImageView closeIcon, LinearLayout accountLayout, AlignTextView titleText,
                           AlignTextView hintContent, AlignTextView extraText, TextView reviewText,
                           AlignTextView foreignText, AlignTextView feedbackText, AlignTextView destroyText) {
        // Listeners are taken from the fields at this moment; a null field means taps on that view
        // do nothing.
        closeIcon.setOnClickListener(closeListener);
        accountLayout.setOnClickListener(accountClickListener);
        // These three views route to onClick, which tells them apart by view id.
        foreignText.setOnClickListener(this);
        reviewText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);

        // All six AlignTextViews, including the two link views, also hand clicks on embedded
        // labels to this dialog.
        titleText.setOnALabelClick(this);
        hintContent.setOnALabelClick(this);
        extraText.setOnALabelClick(this);
        foreignText.setOnALabelClick(this);
        feedbackText.setOnALabelClick(this);
        destroyText.setOnALabelClick(this);
    }

    @Override
    public void onResult(Result<String> result) {
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

    /**
     * Like setAccountClickListener, this must be called before the dialog is first shown, since
     * bindLinks reads the field only during onCreate.
     */
    public ManualCheckDialog setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeListener = closeClickListener;
        return this;
    }

    /**
     * Unlike the click listeners, touchListener is read on every touch, so it can be replaced at
     * any time.
     */
    public ManualCheckDialog setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }
}
