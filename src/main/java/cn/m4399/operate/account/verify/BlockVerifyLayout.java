/*
 * Combines the seek bar, the puzzle container and the loading, countdown and refresh views into
 * one puzzle. Seek bar progress moves the piece, and the end of a drag reports the piece offset
 * through BlockVerifyCallback. The caller uses showLoading while fetching a puzzle and showCaptcha
 * once it arrives. resetCaptcha returns bar and piece to the start, then asks for a new puzzle via
 * onRefresh(false), while a tap on the refresh control calls onRefresh(true).
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

/**
 * Layout for Slide-puzzle verify.
 *
 * <p>
 * Puzzle Body.
 */
public class BlockVerifyLayout extends RelativeLayout implements View.OnClickListener,
        BlockSeekBar.SeekListener {
    /**
     * Bar for slide-puzzle.
     */
    public final BlockSeekBar seekBar;

    /**
     * Container for slide-puzzle.
     */
    public final BlockContainer container;

    /**
     * Loading tip.
     */
    public final View loadingView;

    public final LoadingView refreshView;

    public final TextView countdownText;

    public int countdown = 3;

    /**
     * Seek bar start in container units, 20 below the container's minimum offset, so small drags
     * from the start keep the piece at 0.
     */
    public final int startProgress;

    /**
     * Listener for slide-puzzle verifying.
     */
    public BlockVerifyCallback listener;

    public final CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the current count, then decrements it; startCountdown resets it to 3 so each
            // run starts from 3.
            countdownText.setText(String.valueOf(countdown--));
        }

        @Override
        public void onFinish() {
            countdownText.setVisibility(GONE);
            refreshView.setVisibility(VISIBLE);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Stops the timer so its callbacks no longer change the views of a detached layout.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    public void setListener(BlockVerifyCallback listener) {
        this.listener = listener;
    }

    public void startRefreshing() {
        refreshView.startSpinning();
    }

    public void stopRefreshing() {
        refreshView.stopSpinning();
    }

    /** Whether the refresh control takes taps (not after a network failure). */
    public void setRetryable(boolean retryable) {
        refreshView.setEnabled(retryable);
    }

    /**
     * Verify callback.
     */
    public interface BlockVerifyCallback {
        /**
         * Called after slide-puzzle verifying.
         *
         * @param position The piece position from slide-puzzle verifying.
         */
        void onSlideVerify(int position);

        void onRefresh(boolean manually);
    }

    public BlockVerifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockVerifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext())
                .inflate(ResUtils.layout("m4399_ope_verify_block_layout"), this);
        seekBar = (BlockSeekBar) view.findViewById(ResUtils.id("seek_captcha_bar"));
        container = (BlockContainer) view.findViewById(ResUtils.id("seek_captcha_view"));
        loadingView = view.findViewById(ResUtils.id("seek_captcha_loading_view"));
        refreshView = (LoadingView) view.findViewById(ResUtils.id("seek_captcha_refresh_progress"));
        countdownText = (TextView) view.findViewById(ResUtils.id("seek_captcha_refresh_countdown"));

        refreshView.setOnClickListener(this);

        int minOffset = container.getW() / 12;
        container.setMinOffset(minOffset);
        // With a 600 px container this gives minOffset 50, startProgress 30, and setMax(550)
        // below.
        startProgress = minOffset - 20;

        // setMax must come before setProgress, which divides by the scale it sets.
        seekBar.setMax(container.getW() - minOffset);
        seekBar.setProgress(startProgress);
        seekBar.setListener(this);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        container.setVisibility(View.INVISIBLE);
        // No puzzle is shown while loading, so the bar goes back to 0 and refuses touches until
        // showCaptcha.
        seekBar.resetTo(0);
        seekBar.setTouchable(false);
    }

    public void startCountdown() {
        countdown = 3;
        countdownText.setVisibility(VISIBLE);
        refreshView.setVisibility(GONE);
        countDownTimer.start();
    }

    public void stopCountdown() {
        countDownTimer.cancel();
        countdownText.setVisibility(GONE);
        refreshView.setVisibility(VISIBLE);
    }

    public void showCaptcha(CaptchaResponse captcha) {
        loadingView.setVisibility(INVISIBLE);
        container.setVisibility(VISIBLE);

        // The piece is scaled to the same height as the background, so both line up when the piece
        // is drawn at y 0.
        captcha.backgroundBitmap = ImageUtils.scaleToHeight(captcha.backgroundBitmap,
                container.getH());
        captcha.backgroundBitmap = ImageUtils.roundCorners(captcha.backgroundBitmap, ResUtils
                .dp(6.0F));
        captcha.pieceBitmap = ImageUtils.scaleToHeight(captcha.pieceBitmap, container.getH());

        // setBlocks recycles the previous puzzle's bitmaps, so those must not be used after this
        // call.
        container.setBlocks(captcha);
        seekBar.setProgress(startProgress);
        seekBar.setTouchable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.id("seek_captcha_refresh_progress")) {
            if (listener != null) {
                listener.onRefresh(true);
            }
        }
    }

    @Override
    public void onDragStart() {
    }

    /**
     * On slide-puzzle drag end, reports the piece offset scaled to the captcha width.
     *
     * @see BlockSeekBar.SeekListener#onDragEnd()
     */
    @Override
    public void onDragEnd() {
        // Multiplies before dividing to keep integer precision: offset 150 in a 600 px container
        // reports 150 × 544 / 600 = 136.
        int x = container.getOffset() * 544 / container.getW();
        if (listener != null) {
            listener.onSlideVerify(x);
        }
    }

    /**
     * Move the puzzle piece with the seek-bar's progress.
     */
    @Override
    public void onProgress(int progress) {
        // Update the puzzle-piece when the seek-bar moved.
        container.moveTo(progress);
    }

    public void resetCaptcha(boolean anim) {
        // Reset seek-bar.
        if (!anim) {
            // Without animation, resetTo scales startProgress into bar pixels; with it, animateTo
            // uses startProgress as bar pixels directly.
            seekBar.resetTo(startProgress);
        } else {
            seekBar.animateTo(startProgress);
        }
        // onRefresh(false) fires when the piece's return animation ends, however the bar was
        // reset.
        container.animateToStart(new BlockContainer.EndListener() {
            @Override
            public void onAnimationEnd() {
                if (listener != null) {
                    listener.onRefresh(false);
                }
            }
        });
    }
}
