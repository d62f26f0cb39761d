/*
 * Bridge object exposed to the customer-service page. Each JavaScript-callable method except
 * device() turns the call into a Message code, with an optional string, and posts it to a
 * main-looper Handler. JavaScript interface calls run off the main thread, so the UI work happens
 * in handleMessage. Codes are 0 show keyboard, 1 open the complaint page, 2 broadcast close and
 * finish, 3 open a URL in HtmlFragment, 4 open the dialer. CustomerServiceFragment also calls
 * hideSoftInputFromWindow directly on the main thread.
 */
package cn.m4399.operate.extension.ics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.DialogUtils;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class CustomerServiceJs {

    public final FragmentActivity fragmentActivity;

    public final EditText edtQuestion;

    /**
     * Overwritten by every bridge call; each call builds a new Message, so messages already queued
     * are not affected.
     */
    public Message message;

    public CustomerServiceJs(FragmentActivity activity, EditText edtQuestion) {
        this.fragmentActivity = activity;
        this.edtQuestion = edtQuestion;
    }

    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both fields are final, so if either was null at construction every message is
            // dropped.
            if (fragmentActivity == null || edtQuestion == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    showSoftInputFromWindow();
                    break;
                case 1:
                    // Fetches the complaintAdd URL, then opens FeedbackFragment once the request
                    // succeeds.
                    showFeedbackFullScreenDialog();
                    break;
                case 2:
                    // The close broadcast goes out before the activity finishes.
                    DialogUtils.sendCloseBroadcast(fragmentActivity);
                    fragmentActivity.finish();
                    break;
                case 3:
                    HtmlFragment.newBuilder().setFragmentClass(HtmlFragment.class)
                            .setEntryUrl((String) msg.obj).startInContainer(fragmentActivity, OperateActivity.class);
                    break;
                case 4:
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + msg.obj));
                    // Needed when the call comes from outside an activity task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragmentActivity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


    @JavascriptInterface
    public void startFeedback() {
        message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 打开吐槽模块
     */
    private void showFeedbackFullScreenDialog() {
        ComplaintHelper.fetchUrl(fragmentActivity,
                ComplaintHelper.complaintAddType,
                new PayCallback<ComplaintHelper.ComplaintInfo>() {
                    @Override
                    public void onResult(Result<ComplaintHelper.ComplaintInfo> ret) {
                        // Reached only on success, because fetchUrl shows a toast for failures
                        // instead.
                        ComplaintHelper.ComplaintInfo info = ret.getData();
                        HtmlFragment.newBuilder().setFragmentClass(FeedbackFragment.class)
                                .setTitle(info.title).
                                setEntryUrl(UrlUtils.appendQuery(
                                        info.url,
                                        "sdk_version=" + AppContext.getVersion()
                                )).
                                startInContainer(fragmentActivity, OperateActivity.class);
                    }
                });
    }

    @JavascriptInterface
    public void startPage(String url) {
        message = new Message();
        message.what = 3;
        message.obj = url;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void backToGame() {
        message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void inputQuestion() {
        message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void makePhone(String phone) {
        message = new Message();
        message.what = 4;
        message.obj = phone;
        handler.sendMessage(message);
    }


    /**
     * 获取当前设备信息
     */
    @JavascriptInterface
    public String device() {
        // Answered synchronously on the bridge thread, with no Handler.
        return AppContext.getInstance().getDeviceInfo();
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) edtQuestion.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }
        // The cursor is moved back to the start after the keyboard is hidden.
        edtQuestion.setSelection(0);
    }

    /**
     * 显示键盘
     */
    public void showSoftInputFromWindow() {
        if (edtQuestion == null) {
            return;
        }
        // Focus is enabled before requestFocus, and the cursor goes to the end so new typing is
        // appended before the keyboard is requested.
        edtQuestion.setFocusable(true);
        edtQuestion.setFocusableInTouchMode(true);
        edtQuestion.requestFocus();
        edtQuestion.setSelection(edtQuestion.length());
        InputMethodManager inputManager =
                (InputMethodManager) edtQuestion.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(edtQuestion, 0);
        }
    }
}
