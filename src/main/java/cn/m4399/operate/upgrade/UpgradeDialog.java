/*
 * Walks the user through checking, sizing, downloading and installing an upgrade. Each step is a
 * UiState whose onEnter rearranges the shared views and rebinds the single positive button.
 * setupContent fills in the notes and the date, then enters CheckState; its button calls
 * UpgradeManager.checkUpgrade, and code 200 replaces upgradeInfo and moves to InstallProgressState
 * if a prepared file exists, or to ApkSizeState otherwise. The download reports through
 * downloadProgress, which builds a DownloadProgressPresenter on the first tick and, when finished,
 * either auto-installs or offers a counted retry. A compulsory upgrade hides the dismiss button
 * and exits the app on two back presses within two seconds.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.progress.LoadingAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UI to indicate the progress of the upgrading.
 */
public class UpgradeDialog extends AbsDialog {
    /**
     * Window for the second back press: presses 1500 ms apart exit the app, while presses 2500 ms
     * apart only show the hint again.
     */
    public static final long BACK_EXIT_INTERVAL_MS = 2000;

    /**
     * Shared by both progress listeners, but only download failures advance it.
     */
    public final RetryCounter retryCounter;

    /**
     * Bound by ApkSizeState and by the download retry path. It starts the download, reveals the
     * progress container and swaps the button for the spinner until the download finishes.
     */
    public final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.download(upgradeInfo, downloadProgress);

            // Show the downloading progress
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_progress"), true);
            setPositiveLoading(true);
        }
    };

    public final UpgradeProgress<Void> downloadProgress =
            new UpgradeProgress<Void>() {

                @Override
                public void onStart() {

                    // Hides the info block, so the progress container revealed by the click
                    // listener is the only content shown during the download.
                    setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_info"), false);
                }

                @Override
                public void onProgress(long... values) {
                    // The presenter is built on the first tick because the offset (values[0]) and
                    // the total size (values[1]) are first known there. Later ticks only record
                    // the byte count; the presenter's own timer redraws.
                    if (null == presenter) {
                        // Lazy init.
                        presenter = new DownloadProgressPresenter(values[0], values[1]);
                        presenter.startRefreshing();
                    }
                    presenter.setDownloadedBytes(values[0]);
                }

                // Kept on the listener so it lasts between ticks; a retried download reuses it
                // with the total from the first attempt.
                public DownloadProgressPresenter presenter;

                @Override
                public void onFinished(int code,
                                       String error, Void value) {
                    // Codes 0 and -1 both go straight to the install step with autoInstall true.
                    // Any other code restores the button, shows the error and offers a retry.
                    if (code == 0 || code == -1) {
                        applyUiState(new InstallProgressState(true));
                    } else {
                        setPositiveLoading(false);
                        ToastUtils.show(error);
                        // While retries remain, the button reuses downloadClickListener and one
                        // attempt is counted. Once retryCount passes MAX_RETRY_COUNT, the button
                        // only shows the limit toast.
                        if (retryCounter.canRetry()) {
                            retryCounter.incrementRetry();
                            bindActionButton(ResUtils.stringId("m4399_action_retry"), downloadClickListener);
                        } else {
                            bindActionButton(ResUtils.stringId("m4399_action_retry"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.showRes(ResUtils.stringId("m4399_ope_upd_retry_exceed"));
                                }
                            });
                        }
                    }
                }
            };

    /**
     * Rebound by installProgress when it reports value 5 or fails, so the user can start the
     * install again.
     */
    public final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.install(upgradeInfo, installProgress);
        }
    };

    public final UpgradeProgress<Void> installProgress =
            new UpgradeProgress<Void>() {

                @Override
                public void onStart() {
                    setTextRes(ResUtils.id("m4399_ope_upd_tv_state"),
                            ResUtils.stringId("m4399_ope_upd_install_state_preparing"));
                }

                @Override
                public void onProgress(long... values) {
                    // Only values 4 and 5 change the UI; installProgress ignores any other value.
                    long state = values[0];
                    if (state == 4L) {
                        setTextRes(ResUtils.id("m4399_ope_upd_tv_state"),
                                ResUtils.stringId("m4399_ope_upd_state_merge"));
                    } else if (state == 5L) {
                        // Value 5 removes the spinner, clears the status text and puts the install
                        // button back.
                        setPositiveLoading(false);
                        setText(ResUtils.id("m4399_ope_upd_tv_state"), "");
                        bindActionButton(ResUtils.stringId("m4399_ope_upd_install_now"), installClickListener);
                    }
                }

                @Override
                public void onFinished(int code,
                                       String error, Void value) {
                    // On failure the button returns only while retries remain. The counter is
                    // checked but not advanced here, so install attempts do not use up retries.
                    if (code != 0) {
                        ToastUtils.show(error);
                        if (retryCounter.canRetry()) {
                            setPositiveLoading(false);
                            bindActionButton(ResUtils.stringId("m4399_ope_upd_install_now"), installClickListener);
                        }
                    }
                }
            };

    public UpgradeModel upgradeInfo;

    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press can
     * never fall inside the window.
     */
    public long lastBackPressTime = 0L;

    public UpgradeDialog(Activity activity, UpgradeModel upgrade) {
        // A compulsory upgrade makes the dialog non-cancelable; setupButtons and onBackPressed
        // make the same split.
        super(activity, new AbsDialog.DialogParams()
                .setCancelable(!upgrade.isCompel())
                .setWidthRes(ResUtils.dimenId("m4399_dialog_width_medium"))
                .setLayoutRes(ResUtils.layoutId("m4399_ope_upgrade_dialog")));

        retryCounter = new RetryCounter();
        upgradeInfo = upgrade;
    }

    @Override
    public void setupContent() {
        TextView message = (TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_message"));
        // CRLF pairs become <br/> because Html.fromHtml folds raw line breaks into spaces. The
        // scrolling movement method lets long notes scroll inside the TextView.
        message.setText(Html.fromHtml(upgradeInfo.upgradeMsg().replaceAll("\r\n", "<br/>")));
        message.setMovementMethod(ScrollingMovementMethod.getInstance());

        ((TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_time"))).setText(ResUtils.format(
                ResUtils.stringId("m4399_ope_upd_time"),
                // format the timestamp to string.
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(new Date(upgradeInfo.dateline()))
        ));

        // The check does not run on its own: CheckState only binds the button, and the user must
        // press it.
        applyUiState(new CheckState());
    }

    @Override
    public void setupButtons() {
        setCanceledOnTouchOutside(false);
        // The positive container is always inflated; the negative button and its divider are added
        // only for optional upgrades.
        inflateStub(ResUtils.id("m4399_id_stub_positive_container"));
        // Compel or not
        if (!upgradeInfo.isCompel()) {
            inflateStub(ResUtils.id("m4399_id_stub_negative_container"));
            inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));

            TextView cb = (TextView) findViewById(ResUtils.id("m4399_id_tv_negative"));
            cb.setText(ResUtils.stringId("m4399_ope_upd_action_next_time"));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // With no negative button, the positive one takes the single-button background so it
            // fills the row alone.
            findViewById(ResUtils.id("m4399_id_tv_positive"))
                    .setBackgroundResource(ResUtils.drawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
    }

    @Override
    public void onBackPressed() {
        if (upgradeInfo.isCompel()) {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime < BACK_EXIT_INTERVAL_MS) {
                dismiss();
                FileUtils.exitApp(AppContext.getInstance().getActivity());

            } else {
                // Records this press as the start of the two-second window for the next one.
                ToastUtils.showRes(ResUtils.stringId("m4399_ope_upd_force_hint"));
                lastBackPressTime = now;
            }

        } else {
            // Optional upgrades keep the normal cancel behaviour.
            super.onBackPressed();
        }
    }

    /**
     * There is no exit step between states, so each onEnter must set every view and binding it
     * relies on.
     */
    private void applyUiState(UiState state) {
        state.onEnter();
    }

    public class CheckState implements UiState {
        private void checkUpgrade() {
            UpgradeManager.checkUpgrade(new UpgradeProgress<UpgradeInfo>() {
                @Override
                public void onStart() {
                    setPositiveLoading(true);
                    setTextRes(ResUtils.id("m4399_ope_upd_tv_state"),
                            ResUtils.stringId("m4399_ope_upd_check_state"));
                }

                @Override
                public void onFinished(int code,
                                       String error, UpgradeInfo upgrade) {
                    // Code 10501 is only logged, and the loading state set in onStart is left as
                    // it is.
                    if (code == 10501) {
                        Logger.logWtf(error);

                    } else if (code == 200) {
                        // The check yields a new model that replaces the one the dialog was built
                        // with. The cast requires UpgradeManager to pass an UpgradeModel.
                        upgradeInfo = (UpgradeModel) upgrade;
                        applyUiState(upgradeInfo.havePreparedFile()
                                ? new InstallProgressState(false)
                                : new ApkSizeState());

                    } else {
                        ToastUtils.show(error);
                        // Only the label changes to Retry. The listener is still the one bound in
                        // onEnter, so a tap runs checkUpgrade again.
                        setTextRes(ResUtils.id("m4399_id_tv_positive"),
                                ResUtils.stringId("m4399_action_retry"));
                        setPositiveLoading(false);
                    }
                }
            });
        }

        @Override
        public void onEnter() {
            // Resets the view to its pre-check layout: info shown, status cleared, progress
            // hidden.
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_info"), true);
            setText(ResUtils.id("m4399_ope_upd_tv_state"), "");
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_progress"), false);
            setTitle(ResUtils.format(ResUtils.stringId("m4399_ope_upd_title"),
                    upgradeInfo.apkVersionName()));
            bindActionButton(ResUtils.stringId("m4399_ope_upd_now"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkUpgrade();
                }
            });
        }
    }

    public class ApkSizeState implements UiState {
        /**
         * A patch upgrade shows the patch size highlighted beside the full apk size struck
         * through; otherwise only the full size is shown. Both sizes are formatted to one decimal
         * in units of UpgradeManager.MEGABYTE.
         */
        private CharSequence buildSizeText() {
            String rawSize = formatArgs("%.1fM",
                    upgradeInfo.apkSizeByte() / UpgradeManager.MEGABYTE);
            int primaryColor = ResUtils.getColor(ResUtils.colorId("m4399_ope_color_primary"));
            if (upgradeInfo.isPatchUpgrade()) {
                String patchSize = formatArgs("%.1fM",
                        upgradeInfo.patchSizeByte() / UpgradeManager.MEGABYTE);

                return StringUtils.styledFormat(ResUtils.stringId("m4399_ope_upd_fmt_patch_size"),
                        Pair.create(patchSize, new CharacterStyle[]{
                                new ForegroundColorSpan(primaryColor)
                        }),
                        Pair.create(rawSize, new CharacterStyle[]{
                                new ForegroundColorSpan(primaryColor),
                                new StrikethroughSpan()
                        })
                );

            } else {
                return StringUtils.styledFormat(ResUtils.stringId("m4399_ope_upd_fmt_apk_size"),
                        Pair.create(rawSize, new CharacterStyle[]{
                                new ForegroundColorSpan(primaryColor)
                        })
                );
            }
        }

        @Override
        public void onEnter() {
            setTitle(ResUtils.format(ResUtils.stringId("m4399_ope_upd_title"),
                    upgradeInfo.apkVersionName()));
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_info"), true);
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_progress"), false);
            ((TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_state"))).setText(
                    buildSizeText());

            // Clears any spinner left from CheckState before the download button is bound.
            setPositiveLoading(false);
            bindActionButton(ResUtils.stringId("m4399_ope_upd_action_download"), downloadClickListener);
        }
    }

    public class InstallProgressState implements UiState {
        /**
         * True when entered right after a finished download; false when the check found an already
         * prepared file.
         */
        public final boolean autoInstall;

        public InstallProgressState(boolean auto) {
            autoInstall = auto;
        }

        @Override
        public void onEnter() {
            setTitle(ResUtils.format(
                    ResUtils.stringId("m4399_ope_upd_install_title"), upgradeInfo.apkVersionName()));
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_info"), true);
            setViewDisplayed(ResUtils.id("m4399_ope_upd_ll_container_progress"), false);
            TextView info = (TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_state"));
            // Shows upgradeSize rather than the apk size, highlighted next to the downloaded
            // label.
            String fmtSize = formatArgs("%.1fM",
                    upgradeInfo.upgradeSize() / UpgradeManager.MEGABYTE);
            int primaryColor = ResUtils.getColor(ResUtils.colorId("m4399_ope_color_primary"));
            info.setText(StringUtils.styledFormat(
                    ResUtils.stringId("m4399_ope_upd_fmt_apk_size_downloaded"),
                    Pair.create(fmtSize, new CharacterStyle[]{new ForegroundColorSpan(primaryColor)}),
                    Pair.create(ResUtils.getString(ResUtils.stringId("m4399_ope_upd_fmt_downloaded")),
                            new CharacterStyle[]{new ForegroundColorSpan(primaryColor)})
            ));

            // After a finished download, installation starts by itself 1000 ms later on the main
            // looper. When the check found a prepared file, the user must tap instead.
            if (autoInstall) {
                // Start installing shortly after the download has finished.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.install(upgradeInfo, installProgress);
                    }
                }, 1000L);

            } else {
                setPositiveLoading(false);
                bindActionButton(
                        ResUtils.stringId("m4399_ope_upd_install_now"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UpgradeManager.install(upgradeInfo, installProgress);
                            }
                        });
            }
        }
    }

    /**
     * canRetry holds while retryCount is at most 5, so counts 0 through 5 each allow one more
     * attempt: six retries before the limit toast.
     */
    public static class RetryCounter {
        public int retryCount = 0;
        public static final int MAX_RETRY_COUNT = 5;

        public boolean canRetry() {
            return retryCount <= MAX_RETRY_COUNT;
        }

        public void incrementRetry() {
            retryCount++;
        }
    }

    /**
     * Presents the downloading progress. It can present the downloading speed in
     * user-friendly units
     */
    public class DownloadProgressPresenter {
        // The interval time of refreshing the speed view
        public static final int PROGRESS_REFRESH_MS = 600;

        /**
         * A float, so the progress division in updateView is done in floating point rather than
         * integer division.
         */
        public final float totalBytes;
        /**
         * Byte count at the previous refresh; its difference from downloadedBytes is the amount
         * received in one interval.
         */
        public long startBytes;
        public long downloadedBytes;

        public final TextView speedView;
        public final ProgressBar progressBar;
        public final TextView completedSizeView;

        public DownloadProgressPresenter(long offset, float filesize) {
            totalBytes = filesize;
            speedView = ((TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_speed")));
            completedSizeView = ((TextView) findViewById(ResUtils.id("m4399_ope_upd_tv_completed_size")));
            progressBar = ((ProgressBar) findViewById(ResUtils.id("m4399_ope_upd_progress")));

            // Both start at the offset, so bytes already on disk do not count toward the first
            // speed reading.
            startBytes = downloadedBytes = offset;
        }

        /**
         * Start presenting the downloading progress.
         */
        public void startRefreshing() {
            Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    updateView();

                    startBytes = downloadedBytes;
                    // The runnable reschedules itself every 600 ms on speedView until
                    // downloadedBytes reaches totalBytes, then stops.
                    if (downloadedBytes < totalBytes) {
                        speedView.postDelayed(this, PROGRESS_REFRESH_MS);
                    }
                }
            };

            // A delay of 0 still goes through the view's queue, so the first redraw runs on the UI
            // thread after this method returns.
            speedView.postDelayed(refresh, 0);
        }

        /**
         * The downloading progress had been updated, update the progress view now
         */
        public void setDownloadedBytes(long bytes) {
            // Only records the value; the view is redrawn by the timer, not here.
            downloadedBytes = bytes;
        }

        private void updateView() {
            speedView.setText(formatSpeed());
            completedSizeView.setText(formatArgs("%.1fM / %.1fM",
                    downloadedBytes / (1024F * 1024F), totalBytes / (1024F * 1024F)));
            // Example: 30 MB of 60 MB gives 0.5 × 100, a progress of 50.
            progressBar.setProgress((int) ((downloadedBytes / totalBytes) * 100F));
        }

        /**
         * Calculates the downloading speed from the bytes received since the last refresh.
         */
        private String formatSpeed() {
            // 614.4 is 0.6 × 1024, which matches the 600 ms window. For example, 614,400 bytes in
            // one window gives 1000.0 KB/S, and 1,228,800 bytes gives 2000, shown as 2.0 M/S after
            // dividing by 1024.
            float increment = (downloadedBytes - startBytes) / 614.4F;

            if (increment < 1024F) {
                return formatArgs("%.1f KB/S", increment);
            } else {
                return formatArgs("%.1f M/S", increment / 1024F);
            }
        }
    }

    /**
     * Stating the dialog, driving different combines of the required view, as
     * button, info text, etc.
     */
    public interface UiState {
        void onEnter();
    }

    /**
     * Every state shares this single button; it is re-enabled and its text and listener are
     * replaced, so the last binding wins.
     */
    private void bindActionButton(int resId, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(ResUtils.id("m4399_id_tv_positive"));
        button.setEnabled(true);
        button.setText(resId);
        button.setOnClickListener(listener);
    }

    /**
     * Loading hides the button and starts the spinner. Otherwise the spinner is hidden and its
     * drawable cleared, but the button is not shown again here; bindActionButton or a state's
     * onEnter handles that.
     */
    private void setPositiveLoading(boolean loading) {
        setViewDisplayed(ResUtils.id("m4399_id_tv_positive"), !loading);

        ImageView spinner = (ImageView) findViewById(ResUtils.id("m4399_id_iv_cpb"));
        if (loading) {
            LoadingAnimator.start(spinner);
            setViewDisplayed(ResUtils.id("m4399_id_iv_cpb"), true);
        } else {
            setViewDisplayed(ResUtils.id("m4399_id_iv_cpb"), false);
            spinner.setImageDrawable(null);
        }
    }

    /**
     * Uses the default locale, so the decimal separator in sizes and speeds follows the device
     * settings.
     */
    private String formatArgs(String fmt, Object... args) {
        return String.format(Locale.getDefault(), fmt, args);
    }
}
