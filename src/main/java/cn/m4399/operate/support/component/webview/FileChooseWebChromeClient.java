/*
 * Adds file upload to AlWebChromeClient by opening a picker through the HtmlFragment and passing
 * the chosen URIs back to the WebView's callback. On API 21+ the WebView calls onShowFileChooser,
 * which uses REQUEST_SELECT_FILE. Older WebViews call the openFileChooser overloads, which use
 * FILE_CHOOSER_RESULT_CODE and offer images only. The fragment must forward its onActivityResult
 * here. Each stored callback is answered once and then cleared.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.HtmlFragment;

public class FileChooseWebChromeClient extends AlWebView.AlWebChromeClient {

    public static final int REQUEST_SELECT_FILE = 100;
    public static final int FILE_CHOOSER_RESULT_CODE = 2;
    public final HtmlFragment htmlFragment;
    /**
     * Pending single-file callback from openFileChooser, answered by onActivityResult on older
     * platforms.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser, answered by onActivityResult on API 21+.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    public FileChooseWebChromeClient(HtmlFragment htmlFragment, AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = htmlFragment;
    }

    private boolean tryMiuiFileChooser(Intent intent) {
        try {
            intent.setPackage("com.android.fileexplorer");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            htmlFragment.startActivityForResult(intent, REQUEST_SELECT_FILE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onActivityResult(int request, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (request == REQUEST_SELECT_FILE && uploadMessageArray != null) {
                // parseResult returns null when the user cancels, which tells the page that no
                // file was chosen.
                Uri[] results = FileChooserParams.parseResult(resultCode, data);
                uploadMessageArray.onReceiveValue(results);
                uploadMessageArray = null;
            }
        } else {
            if (request == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
                // A cancelled picker or a missing intent passes null, so the page sees no
                // selection.
                Uri result = data == null || resultCode != Activity.RESULT_OK
                        ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // An unanswered earlier request is answered with null before the new callback replaces it.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }

        uploadMessageArray = filePathCallback;

        try {
            htmlFragment.startActivityForResult(fileChooserParams.createIntent(),
                    REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            // Returning false tells the WebView that no chooser opened, so the callback is dropped
            // here as well.
            uploadMessageArray = null;
            ToastUtils.show(ResUtils.getStringId("m4399_webview_show_file_chooser_failed"));
            return false;
        }
        return true;
    }

    @SuppressWarnings("all")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // acceptType and capture are ignored, and the picker always asks for images.
        this.uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Browser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

}
