/*
 * Guides the user to fetch and install the package named by ActionRouter.GAME_BOX_PACKAGE. showTip
 * and showTipRes look up the download task for the redirect URL and pass it to startDownload,
 * which branches on the task's download status. Status 8 installs the file if it exists, status 2
 * only shows a toast, and every other case shows a confirm dialog whose positive button starts the
 * download.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.io.File;

public class UpdateDialogs {
    /**
     * 显示下载弹窗
     */
    public static void showDownloadTip(final Activity act, final DownloadTask task, final String message) {
        // Delegates directly to showUpdateDialog with the same arguments.
        showUpdateDialog(act, task, message);
    }

    /**
     * 显示更新弹窗
     */
    public static void showUpdateDialog(final Activity activity, final DownloadTask task, String message) {
        // A cancelable dialog whose message is parsed as HTML, so markup such as the colored app
        // name from showTipRes is rendered; the cancel button only dismisses it.
        new ConfirmDialog(activity, new AbsDialog.DialogParams().setCancelable(true)
                .setTitleRes(ResUtils.getString("m4399_ope_game_box_tip"))
                .setNegativeButton(ResUtils.getString("m4399_action_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(ResUtils.getString("m4399_ope_upd_action_download"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses first, then starts the task and shows a pending toast.
                                dialog.dismiss();
                                // 开始下载
                                task.start();
                                // 给出提示
                                ToastUtils.show(ResUtils.getString("m4399_download_toast_pending"));
                            }
                        }), Html.fromHtml(message)).show();
    }

    public static void startDownload(final Activity activity, final DownloadTask task, final String message) {
        new DownloadManager() {
            @Override
            public void handleTask(DownloadTask task) {
                // The handleTask parameter shadows the outer task, and its status is fetched again
                // by URL and package through findTask.
                switch (DownloadManager.findTask(task.getUrl(), ActionRouter.GAME_BOX_PACKAGE).getDownloadStatus()) {
                    case 8:
                        File file = new File(task.getFilePath());
                        // Status 8 with no file on disk falls back to the download prompt.
                        if (file.exists()) {
                            // If installApk reports failure, a toast about opening the file is
                            // shown instead.
                            if (FileUtils.installApk(task.getFilePath())) {
                                ToastUtils.show(ResUtils.getString("m4399_download_toast_success"));
                            } else {
                                ToastUtils.show(ResUtils.getString("m4399_download_toast_open_file"));
                            }
                        } else {
                            showDownloadTip(activity, task, message);
                        }
                        break;
                    case 2:
                        ToastUtils.show(ResUtils.getString("m4399_download_toast_running"));
                        break;
                    default:
                        // 对话框提示下载
                        showDownloadTip(activity, task, message);
                        break;
                }
            }
        }.download(task.getUrl(), ActionRouter.GAME_BOX_PACKAGE);
    }

    public static void showTip(final Activity activity, String message) {
        // Finds the task for the redirect URL under the game box package before branching on its
        // status.
        DownloadTask task = DownloadManager.findTask(RedirectResolver.getRedirectUrl(), ActionRouter.GAME_BOX_PACKAGE);
        startDownload(activity, task, message);
    }

    public static void showTipRes(final Activity activity, int resId) {
        // The app name is wrapped in 《》 and a green font tag, then substituted into the resource
        // text; the dialog renders it through Html.fromHtml.
        String appName = "<font color='#54ba3d'>《" + AppContext.getInstance().getConfig().name + "》</font>";
        String message = ResUtils.format(resId, new Object[]{appName});
        DownloadTask task = DownloadManager.findTask(RedirectResolver.getRedirectUrl(), ActionRouter.GAME_BOX_PACKAGE);
        startDownload(activity, task, message);
    }
}
