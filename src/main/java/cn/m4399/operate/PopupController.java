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
    public String firstButtonLabel, secondButtonLabel;
    public static boolean running;

    private void stopPolling() {
        if (pollingTask != null && pollingListener != null) {
            pollingTask.stop();
            pollingTask.removeTask(pollingListener);
            pollingTask = null;
            pollingListener = null;
        }
    }

    private void startPolling() {
        pollingTask = new CountdownTimer(ONE);
        pollingTask.addTask(createListener(appInstance().getConfig().checkInterval));
        pollingTask.start(ONE);
    }

    public void restartPolling() {
        if (running) {
            return;
        }
        running = true;
        if (appInstance().getConfig().enabled) {
            fetchStatus(false);
            pollingTask = new CountdownTimer(ONE);
            pollingTask.addTask(createListener(appInstance().getConfig().checkInterval));
            pollingTask.start(ONE);
        }
    }

    private CountdownTimer.CountdownTask createListener(long interval) {
        pollingListener = new CountdownTimer.CountdownTask(interval) {
            @Override
            public void onTick(boolean canceled, long cycled, long duration, long remaining) {
                // check again on every full polling interval
                if (!canceled || cycled % this.interval != 0) {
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
                .setUrl(appInstance().getConfig().checkUrl)
                .executeAsync(new PayCallback<Response>() {
                    @Override
                    public void onResult(Result<Response> result) {
                        if (result.isSuccess() && "".equals(result.getData().getBodyString())) {
                            retryCount = 0;
                            if (retry) {
                                startPolling();
                            }
                        } else {
                            if (retryCount < appInstance().getConfig().maxFailCount) {
                                ++retryCount;
                            }
                        }

                        if (retryCount != appInstance().getConfig().maxFailCount) {
                            return;
                        }

                        if (appInstance().getConfig().buttons != null) {
                            if (appInstance().getConfig().buttons.length > 0) {
                                ConfigResponse.CommonConfig.HealthButton firstHealthButton = appInstance().getConfig().buttons[0];

                                if (firstHealthButton != null) {
                                    firstButtonName = firstHealthButton.name;
                                    firstButtonLabel = firstHealthButton.func;
                                }
                            }

                            if (appInstance().getConfig().buttons.length > 1) {
                                ConfigResponse.CommonConfig.HealthButton secondHealthButton = appInstance().getConfig().buttons[1];
                                if (secondHealthButton != null) {
                                    secondButtonName = secondHealthButton.name;
                                    secondButtonLabel = secondHealthButton.func;
                                }
                            }
                        }

                        new ConfirmDialog(appInstance().getActivity(), new AbsDialog.DialogParams().setTitle2(appInstance().getConfig().alertTitle).setNegativeButton(firstButtonName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleAction(firstButtonLabel, dialog);
                            }
                        }).setPositiveButton(secondButtonName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleAction(secondButtonLabel, dialog);
                            }
                        }), appInstance().getConfig().alertMessage)
                                .show();
                        stopPolling();
                    }
                });
    }

    private void handleAction(String action, DialogInterface dialog) {
        switch (action) {
            case "kill_process":
                SdkContext.getInstance().getCoordinator().onExit();
                SdkContext.getInstance().getActivity().finish();
                Process.killProcess(Process.myPid());
                break;
            case "retry":
                dialog.dismiss();
                fetchStatus(true);
                break;
            case "exit_popup":
                dialog.dismiss();
                break;
        }
    }

    private SdkContext appInstance() {
        return SdkContext.getInstance();
    }
}
