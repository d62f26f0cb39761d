/*
 * Runs a periodic health check against a configured URL and, after a configured number of
 * consecutive failures, shows a confirmation dialog whose two buttons carry server-defined
 * actions. restartPolling starts a CountdownTimer whose task calls fetchStatus once per watcher
 * interval. fetchStatus counts failures in retryCount and, at the limit, shows the dialog and
 * stops polling through stopPolling. The dialog's "retry" action checks again with retry set,
 * which restarts polling once a check passes. All settings are read afresh from the app's common
 * config on each use.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.os.Process;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

public class PopupController {

    public int retryCount;
    public CountdownTimer pollingTask;
    public CountdownTimer.CountdownTask pollingListener;

    public static final long ONE = 1L;
    public String firstButtonName, secondButtonName;
    public String firstButtonAction, secondButtonAction;
    /**
     * Static, so it guards across all instances; nothing in this class sets it back to false, so
     * only the first restartPolling call can start polling.
     */
    public static boolean running;

    private void stopPolling() {
        // Both references are cleared, so a second call does nothing and startPolling can later
        // build a fresh timer.
        if (pollingTask != null && pollingListener != null) {
            pollingTask.stop();
            pollingTask.removeTask(pollingListener);
            pollingTask = null;
            pollingListener = null;
        }
    }

    private void startPolling() {
        pollingTask = new CountdownTimer(ONE);
        pollingTask.addTask(createListener(appInstance().getCommonConfig().watcherTime));
        pollingTask.start(ONE);
    }

    public void restartPolling() {
        if (running) {
            return;
        }
        running = true;
        // running is already true even when health checks are disabled, so a later call will not
        // start them.
        if (appInstance().getCommonConfig().healthEnabled) {
            // Checks once right away instead of waiting for the first interval to pass.
            fetchStatus(false);
            pollingTask = new CountdownTimer(ONE);
            pollingTask.addTask(createListener(appInstance().getCommonConfig().watcherTime));
            pollingTask.start(ONE);
        }
    }

    private CountdownTimer.CountdownTask createListener(long interval) {
        pollingListener = new CountdownTimer.CountdownTask(interval) {
            @Override
            public void onTick(boolean reached, long cycles, long elapsed, long remaining) {
                // check again on every full polling interval
                if (!reached || cycles % this.interval != 0) {
                    return;
                }
                fetchStatus(false);
            }
        };
        return pollingListener;
    }

    private void fetchStatus(final boolean retry) {
        RequestBuilder
                .get()
                .setUrl(appInstance().getCommonConfig().healthUrl)
                .executeAsync(new PayCallback<Response>() {
                    @Override
                    public void onResult(Result<Response> result) {
                        // A check passes only when the request succeeds and the body matches the
                        // expected text exactly; any other outcome counts as a failure.
                        if (result.isSuccess() && "".equals(result.getData().getBodyString())) {
                            retryCount = 0;
                            if (retry) {
                                startPolling();
                            }
                        } else {
                            // The counter stops at failTimes, so with failTimes 3 the third
                            // failure in a row reaches 3 and later failures cannot push it past
                            // the equality test below.
                            if (retryCount < appInstance().getCommonConfig().failTimes) {
                                ++retryCount;
                            }
                        }

                        // The dialog appears only when the count equals failTimes exactly.
                        if (retryCount != appInstance().getCommonConfig().failTimes) {
                            return;
                        }

                        // Button names and actions keep their previous values when the config has
                        // fewer than two buttons or a null entry.
                        if (appInstance().getCommonConfig().healthButtons != null) {
                            if (appInstance().getCommonConfig().healthButtons.length > 0) {
                                ConfigResponse.CommonConfig.HealthButton firstHealthButton = appInstance().getCommonConfig().healthButtons[0];

                                if (firstHealthButton != null) {
                                    firstButtonName = firstHealthButton.name;
                                    firstButtonAction = firstHealthButton.func;
                                }
                            }

                            if (appInstance().getCommonConfig().healthButtons.length > 1) {
                                ConfigResponse.CommonConfig.HealthButton secondHealthButton = appInstance().getCommonConfig().healthButtons[1];
                                if (secondHealthButton != null) {
                                    secondButtonName = secondHealthButton.name;
                                    secondButtonAction = secondHealthButton.func;
                                }
                            }
                        }

                        new ConfirmDialog(appInstance().getActivity(), new AbsDialog.DialogParams().setTitle(appInstance().getCommonConfig().healthTitle).setNegativeButton(firstButtonName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleAction(firstButtonAction, dialog);
                            }
                        }).setPositiveButton(secondButtonName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleAction(secondButtonAction, dialog);
                            }
                        }), appInstance().getCommonConfig().healthContent)
                                .show();
                        // Polling stops once the dialog is up, so no further checks run until the
                        // retry action restarts them.
                        stopPolling();
                    }
                });
    }

    private void handleAction(String action, DialogInterface dialog) {
        // An action not listed here does nothing and leaves the dialog open.
        switch (action) {
            case "kill_process":
                AppContext.getInstance().logout();
                AppContext.getInstance().getActivity().finish();
                Process.killProcess(Process.myPid());
                break;
            case "retry":
                dialog.dismiss();
                // retry is true, so a passing check calls startPolling to rebuild the timer that
                // stopPolling cleared.
                fetchStatus(true);
                break;
            case "exit_popup":
                dialog.dismiss();
                break;
        }
    }

    private AppContext appInstance() {
        return AppContext.getInstance();
    }
}
