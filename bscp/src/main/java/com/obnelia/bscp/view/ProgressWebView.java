/*
 * Extends the WebView with a thin horizontal progress bar, enables JavaScript and DOM storage, and
 * passes page titles to an optional listener. When a page asks to pick a file, the chrome client
 * stores the page's callback in a public field and opens a system picker for any openable file
 * with request code 1. The hosting context must be an Activity. That activity must pass the picked
 * URIs to the stored callback from onActivityResult and then clear the field.
 */
package com.obnelia.bscp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 带加载进度条的 WebView: 标题交给 OnRefreshTitleListener, 网页选择文件时打开选择器 (requestCode 1)
 */
public class ProgressWebView extends WebView {

    /**
     * openFileChooser sets mUploadMessage and onShowFileChooser sets mUploadCallbackAboveL; the
     * host activity answers each one and sets it back to null.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    private final ProgressBar progressBar;
    private OnRefreshTitleListener onRefreshTitleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The height is 3 dp in pixels, e.g. 9 px at density 3.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
        addView(progressBar);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                progressBar.setProgress(progress);
                // The bar hides once progress reaches 100 and shows again for any lower value on
                // the next load.
                progressBar.setVisibility(progress == 100 ? GONE : VISIBLE);
                super.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (onRefreshTitleListener != null) {
                    onRefreshTitleListener.refresh(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                openPicker();
                // Returning true tells the WebView that the stored callback will be answered
                // later.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openPicker();
            }
        });
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    public void setOnRefreshTitleListener(OnRefreshTitleListener onRefreshTitleListener) {
        this.onRefreshTitleListener = onRefreshTitleListener;
    }

    public interface OnRefreshTitleListener {
        void refresh(String title);
    }
}
