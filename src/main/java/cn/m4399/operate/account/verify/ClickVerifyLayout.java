/*
 * Composite view for the click captcha. It inflates its own children, switches between a
 * placeholder and the captcha image, and styles the hint bar for the normal and failed states.
 * Taps on the image come from ClickVerifyView and go straight to the listener, and a tap on the
 * refresh spinner asks the listener for a manual refresh. The spinner's slot also holds the
 * countdown text: startCountdown swaps the text in and the timer swaps the spinner back at the
 * end. Events are dropped while no listener is set.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

import java.util.List;

public class ClickVerifyLayout extends RelativeLayout
        implements View.OnClickListener, ClickVerifyView.ClickPointsCallback {
    private static final String EMPTY_TEXT = "";
    private final TextView countdownText;
    private final LoadingView refreshProgress;
    private final TextView hintBar;
    private final View loadingLayout;
    private final ClickVerifyView clickView;

    private ClickVerifyCallback listener;

    /**
     * Shared with the timer: startCountdown resets it to 3, and each tick shows it and then
     * decrements it, so the text reads 3, then 2, and so on.
     */
    private int countdown = 3;
    /**
     * Runs for 3000 ms with 1000 ms ticks; it only changes views, and cancelling it in
     * stopCountdown or on detach stops further updates.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countdownText.setText(String.valueOf(countdown));
            countdown--;
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(GONE);
            refreshProgress.setVisibility(VISIBLE);
        }
    };

    public ClickVerifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickVerifyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(getContext())
                .inflate(ResUtils.getLayoutRes("m4399_ope_verify_click_layout"), this);
        loadingLayout = view.findViewById(ResUtils.getId("click_captcha_loading_view"));
        refreshProgress = view.findViewById(ResUtils.getId("seek_captcha_refresh_progress"));
        clickView = view.findViewById(ResUtils.getId("click_captcha_view"));
        countdownText = view.findViewById(ResUtils.getId("seek_captcha_refresh_countdown"));
        hintBar = view.findViewById(ResUtils.getId("click_captcha_bar"));

        clickView.setListener(this);
        refreshProgress.setOnClickListener(this);
        // Starts in the placeholder state, so nothing shows before the first image arrives.
        showPlaceholder();
    }

    public void setListener(ClickVerifyCallback listener) {
        this.listener = listener;
    }

    public void showCaptcha(Bitmap captchaBitmap, String hint) {
        loadingLayout.setVisibility(INVISIBLE);
        clickView.setVisibility(VISIBLE);

        hintBar.setText(hint);
        hintBar.setTextColor(getResources()
                .getColor(ResUtils.getColorRes("m4399_ope_color_333333")));
        hintBar.setBackgroundResource(
                ResUtils.getDrawableRes("m4399_ope_click_catpcha_text_bar_bg"));
        // The image is scaled to the click view's current height and given 5 dp rounded corners.
        // The old marks are cleared because they belonged to the previous image.
        captchaBitmap = ImageUtils.scaleToHeight(captchaBitmap, clickView.getHeight());
        captchaBitmap = ImageUtils.roundCorners(captchaBitmap, ResUtils.dp(5.0f));
        clickView.setImageBitmap(captchaBitmap);
        clickView.clearMarks();
    }

    public void showPlaceholder() {
        loadingLayout.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the click view laid out, so its height is still valid
        // when showCaptcha scales the next image to it.
        clickView.setVisibility(INVISIBLE);
        hintBar.setText(EMPTY_TEXT);
        hintBar.setBackgroundResource(
                ResUtils.getDrawableRes("m4399_ope_click_catpcha_text_bar_bg"));
    }

    /**
     * Only restyles the hint bar; the image stays, and showCaptcha later restores the normal text
     * color and background.
     */
    public void showVerifyFailed() {
        hintBar.setText(ResUtils.getString("m4399_ope_verify_failed"));
        hintBar.setTextColor(Color.WHITE);
        hintBar.setBackgroundResource(
                ResUtils.getDrawableRes("m4399_ope_click_catpcha_text_bar_fail_bg"));
    }

    @Override
    public void onPointsSelected(List<Pair<Integer, Integer>> points) {
        if (listener != null) listener.onPointsSelected(points);
    }

    /**
     * LoadingView disables itself while spinning, so taps on the refresh button are ignored until
     * stopLoading.
     */
    public void startLoading() {
        refreshProgress.startSpinning();
    }

    public void stopLoading() {
        refreshProgress.stopSpinning();
    }

    public void startCountdown() {
        countdown = 3;
        countdownText.setVisibility(VISIBLE);
        refreshProgress.setVisibility(GONE);
        countDownTimer.start();
    }

    /**
     * Cancels the timer and restores the spinner at once, the same end state that onFinish
     * reaches.
     */
    public void stopCountdown() {
        countDownTimer.cancel();
        countdownText.setVisibility(GONE);
        refreshProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId("seek_captcha_refresh_progress")) {
            if (listener != null) listener.onRefreshRequested(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here keeps pending ticks from updating views after the layout leaves the
        // window.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    public interface ClickVerifyCallback {
        void onPointsSelected(List<Pair<Integer, Integer>> points);

        void onRefreshRequested(boolean manual);
    }
}
