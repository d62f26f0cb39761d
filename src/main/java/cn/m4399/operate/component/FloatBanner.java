/*
 * Shows small notification banners as panel windows on top of the current activity, one at a time.
 * The static isShowing flag is shared by every instance: while it is set, show puts a new banner
 * in PopupQueue instead of adding it. dismiss removes the window and then shows the next queued
 * banner. The setters fill in layout params, button listeners and timers before or after show; the
 * countdown helpers count down on the negative button and dismiss when they finish. slideFromLeft
 * is static as well, so a queued banner reuses the direction of the last show call.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OrientationUtils;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.ResUtils;

/**
 * Notification Helper
 */
public class FloatBanner {

    /**
     * Set by every show call and read by dismiss when it shows the next queued banner.
     */
    public static boolean slideFromLeft;
    public static final String CLOSE_COUNTER_KEY = "KEY_CLOSE_COUNTER";
    public static final int MAX_CLOSE_COUNT = 3;
    public static final long TICK_MS = 1000;

    /**
     * True while any banner's window is added; shown tracks whether this instance is the one on
     * screen.
     */
    public static boolean isShowing;
    public View view;
    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public WindowManager windowManager;
    /**
     * A queued banner marked timed is dismissed 5000 ms after dismiss shows it. In show, a timed
     * banner also keeps x at 0 instead of taking the default margin.
     */
    public boolean timed;

    public FloatBanner() {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With right/end gravity, x is an offset from the right edge, and the window sits at the
        // top.
        layoutParams.gravity = Gravity.RIGHT | Gravity.END | Gravity.TOP;
        layoutParams.windowAnimations = ResUtils.getStyle("m4399AnimBanner");
    }

    public static FloatBanner create() {
        return new FloatBanner();
    }

    public FloatBanner setView(View view) {
        this.view = view;
        return this;
    }

    public FloatBanner setWidth(int widthPixels) {
        layoutParams.width = widthPixels;
        return this;
    }

    public FloatBanner setX(int x) {
        layoutParams.x = x;
        return this;
    }

    public FloatBanner setGravity(int g) {
        layoutParams.gravity = g;
        return this;
    }

    public FloatBanner setWindowAnimations(int a) {
        layoutParams.windowAnimations = a;
        return this;
    }

    public boolean shown;

    /**
     * A banner that is not on screen, or was already dismissed, returns at once, so a second call
     * does not pop another queued banner.
     */
    public FloatBanner dismiss() {
        if (!shown) {
            return this;
        }
        try {
            if (windowManager != null && view != null) {
                // A failed removal is only logged; the flags are cleared anyway so later banners
                // are not blocked.
                windowManager.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowing = false;
        shown = false;

        // The next banner is shown with the last direction used. If the activity is no longer
        // alive, show does nothing, and that banner has already been taken off the queue.
        final FloatBanner banner = PopupQueue.getInstance().next();
        if (banner != null) {
            banner.show(slideFromLeft);
            if (banner.timed) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The banner may have been closed by the user during the 5000 ms, so it is
                        // checked before dismissing.
                        if (banner.shown) {
                            banner.dismiss();
                        }
                    }
                }, 5000);
            }
        }

        return this;
    }

    public FloatBanner setPositiveListener(View.OnClickListener listener) {
        return setButtonListener(ResUtils.getId("m4399_ope_id_banner_action_positive"), listener);
    }

    public FloatBanner setAutoDismiss(long delayed) {
        timed = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        }, delayed);

        return this;
    }

    /**
     * Empty text keeps whatever text the layout has, but the click listener is replaced in either
     * case.
     */
    public void setPositiveText(Spanned positiveText, View.OnClickListener listener) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(ResUtils.getId(
                    "m4399_ope_id_banner_action_positive"));
            if (textView != null) {
                if (!TextUtils.isEmpty(positiveText)) {
                    textView.setText(positiveText);
                }
                textView.setOnClickListener(listener);
            }
        }
    }

    /**
     * countdown is in milliseconds, and countdownFormat takes the number of seconds left. For
     * example, 3000 shows 3, then 2 after 1 s and 1 after 2 s. At 3 s the timer stops and dismiss
     * runs at 4 s. A countdown under 1000 gives 0 seconds, and the timer then neither ticks nor
     * dismisses.
     */
    public FloatBanner setNegativeCountdown(final String countdownFormat, long countdown) {
        final TextView negative = (TextView) view.findViewById(ResUtils.getId(
                "m4399_ope_id_banner_action_negative"));
        if (negative == null) {
            return this;
        }

        if (countdown > 0) {
            final long s = countdown / TICK_MS;
            negative.setText(Html.fromHtml(String.format(countdownFormat, s)));
            final Runnable runnable = new Runnable() {

                private long count = s;

                @Override
                public void run() {
                    if (count > 1) {
                        negative.setText(Html.fromHtml(String.format(countdownFormat, --count)));
                        negative.postDelayed(this, TICK_MS);
                    } else if (count == 1) {
                        negative.removeCallbacks(this);
                        dismissDelayed(TICK_MS);
                    }
                }
            };
            negative.postDelayed(runnable, TICK_MS);
            // A tap cancels the pending tick first, so the countdown does not call dismissDelayed
            // later.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    negative.removeCallbacks(runnable);
                    dismiss();
                }
            });
        } else {
            // With no countdown, the format string is shown as plain text, not parsed as HTML.
            negative.setText(countdownFormat);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        return this;
    }

    /**
     * Same countdown as setNegativeCountdown, but the text comes from the m4399_ope_close_count
     * resource. A tap can also increase the stored close counter.
     */
    public FloatBanner setNegativeCloseCounter(long count, final boolean shouldHandleCounter) {
        final TextView negative = (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_banner_action_negative"));
        if (negative != null) {
            final long s = count / TICK_MS;
            negative.setText(ResUtils.formatText(ResUtils.getString("m4399_ope_close_count"), new Object[]{s}));
            final Runnable runnable = new Runnable() {

                private long count = s;

                @Override
                public void run() {
                    if (count > 1) {
                        negative.setText(ResUtils.formatText(ResUtils.getString("m4399_ope_close_count"), new Object[]{--count}));
                        negative.postDelayed(this, TICK_MS);
                    } else if (count == 1) {
                        negative.removeCallbacks(this);
                        dismissDelayed(TICK_MS);
                    }
                }
            };
            negative.postDelayed(runnable, TICK_MS);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored counter goes up by one for each tap and stops at MAX_CLOSE_COUNT
                    // (3). It changes only when shouldHandleCounter is set.
                    if (shouldHandleCounter && PrefsStore.getInt(CLOSE_COUNTER_KEY, 0) < MAX_CLOSE_COUNT) {
                        PrefsStore.putInt(CLOSE_COUNTER_KEY, PrefsStore.getInt(CLOSE_COUNTER_KEY, 0) + 1);
                    }
                    negative.removeCallbacks(runnable);
                    dismiss();
                }
            });
        }

        return this;
    }

    public FloatBanner setButtonListener(int btnId, View.OnClickListener listener) {
        if (view != null) {
            View button = view.findViewById(btnId);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }

        return this;
    }

    /**
     * Nothing happens, and nothing is queued, if there is no view or the current activity is not
     * alive. windowManager is set before the queue check, so a queued banner can later be removed
     * through it.
     */
    public FloatBanner show(boolean slideFromLeft) {
        try {
            FloatBanner.slideFromLeft = slideFromLeft;
            Activity activity = AppContext.getInstance().getActivity();
            if (view != null && ActivityUtils.isActivityAlive(activity)) {
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (isShowing) {
                    PopupQueue.getInstance().submit(this);
                    return this;
                }

                if (windowManager != null) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    // Not focusable, so key input stays with the activity window underneath. The
                    // window may also extend past the screen bounds.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    // A panel window needs the token of the activity's window, taken from its
                    // decor view.
                    layoutParams.token = activity.getWindow().getDecorView().getWindowToken();

                    final int realWidth = activity.getResources().getDimensionPixelOffset(ResUtils.getDimen("m4399_ope_banner_width"));

                    // An untimed banner with no x set gets the default left-margin dimension as
                    // its x.
                    if (layoutParams.x == 0 && !timed) {
                        layoutParams.x = activity.getResources().getDimensionPixelOffset(ResUtils.getDimen("m4399_ope_bind_input_margin_left"));
                    }
                    int x = layoutParams.x;
                    // The real target x is saved above; the window starts one banner width off,
                    // and animateSlide moves it back.
                    if (slideFromLeft)
                        layoutParams.x = -realWidth;
                    int margin = activity.getResources().getDimensionPixelOffset(ResUtils.getDimen("m4399_ope_bind_input_margin_left"));
                    // y is worked out again on every show, replacing any earlier value. In
                    // portrait with a nonzero navigation mode, the status bar height is added to
                    // the margin.
                    layoutParams.y = OperateCenter.getInstance().getConfig().isPortrait() && OrientationUtils.getNavMode() != 0 ? OrientationUtils.getStatusBarHeight(activity) + margin : margin;
                    // Each added window gets a title that differs by the current time in
                    // milliseconds.
                    layoutParams.setTitle("BannerNotification:" + System.currentTimeMillis());

                    windowManager.addView(view, layoutParams);

                    if (slideFromLeft)
                        animateSlide(realWidth, x);

                    isShowing = true;
                    shown = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * The delay starts at this call. If the banner is no longer shown by then, dismiss does
     * nothing.
     */
    public FloatBanner dismissDelayed(long delayed) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayed);
        return this;
    }

    public void clearAndDismiss() {
        // The queue is cleared before dismiss so that dismiss finds no next banner to show.
        PopupQueue.getInstance().clear();
        dismiss();
    }

    /**
     * x goes up by realWidth / 8 every 20 ms, after a first delay of 10 ms. Once it reaches -1 or
     * more, it snaps to the saved x and stops. For example, realWidth 800 gives steps of 100:
     * -700, -600, and so on up to 0, which then becomes x, in 8 updates.
     */
    private void animateSlide(final int realWidth, final int x) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            private int value = realWidth / 8;

            @Override
            public void run() {
                // 让x一次递增1/8
                layoutParams.x = layoutParams.x + value;
                layoutParams.x = layoutParams.x >= -1 ? x : layoutParams.x;
                try {
                    windowManager.updateViewLayout(view, layoutParams);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (layoutParams.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }

    /** Banners waiting while another one is on screen, shown in turn by dismiss. */
    public static final class PopupQueue {
        private static final PopupQueue INSTANCE = new PopupQueue();
        /**
         * First-in first-out; every access is synchronized, and poll returns null when the queue
         * is empty.
         */
        private final java.util.LinkedList<FloatBanner> queue = new java.util.LinkedList<>();

        public static PopupQueue getInstance() {
            return INSTANCE;
        }

        public synchronized void submit(FloatBanner banner) {
            queue.add(banner);
        }

        public synchronized FloatBanner next() {
            return queue.poll();
        }

        public synchronized void clear() {
            queue.clear();
        }
    }

    /** The banner's vertical offset. */
    public FloatBanner setOffset(int y) {
        layoutParams.y = y;
        return this;
    }

    /** Marks the banner as timed (queued timed banners are dismissed after a while). */
    public FloatBanner setAutoDismiss(boolean timed) {
        this.timed = timed;
        return this;
    }

    /** Dismisses the banner durationMs after it is shown, when autoDismiss. */
    public FloatBanner setDuration(long durationMs, boolean autoDismiss) {
        // The dismiss is scheduled from this call, not from the moment show adds the window.
        this.timed = autoDismiss;
        if (autoDismiss) {
            dismissDelayed(durationMs);
        }
        return this;
    }

    /** After durationMs the banner's text becomes finalText (when there is one). */
    public FloatBanner setFinalText(final String finalText, long durationMs) {
        // Nothing is scheduled for empty text or a negative delay.
        if (TextUtils.isEmpty(finalText) || durationMs < 0) {
            return this;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view and text are looked up when the delay ends, so a view set or changed in
                // the meantime is the one updated.
                TextView text = view == null ? null : (TextView) view.findViewById(ResUtils.getId("m4399_ope_id_atv_content"));
                if (text != null) {
                    text.setText(finalText);
                }
            }
        }, durationMs);
        return this;
    }

    /** A tap anywhere on the banner. */
    public FloatBanner setOnClickListener(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
