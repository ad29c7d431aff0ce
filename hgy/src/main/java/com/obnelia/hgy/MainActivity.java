/*
 * Hosts a single web screen: a ProgressWebView under a title bar, covered at start by a welcome
 * image that fades in and is then hidden. On creation, a worker thread asks a remote endpoint,
 * keyed by the URL-encoded app label, for a replacement address. MyHandler, on the main thread,
 * then loads that address or UrlConstant.IP. Links matching StringConstant.jumpStrs open in other
 * apps, page titles fill both title views, and picked files go back to the WebView's stored
 * callbacks in onActivityResult.
 */
package com.obnelia.hgy;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelia.hgy.utils.CheckPermissionUtils;
import com.obnelia.hgy.view.ProgressWebView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private ImageView welcome_iv;
    private TextView back_tv, reload_tv;
    private TextView title_tv, title1_tv;
    private ImageView black_back_iv, black_refresh_iv;
    private ProgressWebView main_wv;
    private View cover_view;
    private RelativeLayout xufei_layout;

    /**
     * Must match the request code the WebView's file picker uses; onActivityResult ignores results
     * with any other code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * It is created during field initialisation on the main thread, so it binds to the main
     * looper. Its handleMessage therefore runs there even when worker threads send to it.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a chooser callback still pending here got no
        // result. Answering it with null ends that request, so the page can open a chooser again.
        if (main_wv != null) {
            main_wv.onResume();
            if (main_wv.mUploadCallbackAboveL != null) {
                main_wv.mUploadCallbackAboveL.onReceiveValue(null);
                main_wv.mUploadCallbackAboveL = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.title_bg), 0);
        init();
    }

    private void init() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
        reload_tv = (TextView) findViewById(R.id.reload_tv);
        reload_tv.setOnClickListener(this);
        black_back_iv = (ImageView) findViewById(R.id.black_back_iv);
        black_back_iv.setOnClickListener(this);
        black_refresh_iv = (ImageView) findViewById(R.id.black_refresh_iv);
        black_refresh_iv.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title1_tv = (TextView) findViewById(R.id.title1_tv);
        main_wv = (ProgressWebView) findViewById(R.id.main_wv);
        cover_view = findViewById(R.id.cover_view);
        welcome_iv = (ImageView) findViewById(R.id.welcome_iv);
        xufei_layout = (RelativeLayout) findViewById(R.id.xufei_layout);

        // Nothing is loaded here; the first page load comes from MyHandler once
        // checkLianBaseAddress reports back.
        initWebViewSetting();
        initWelcome();
        checkLianBaseAddress();

    }

    //设置webview
    private void initWebViewSetting() {
        main_wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            /**
             * 支付等链接交给外部应用打开
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each jumpStrs entry is matched as a substring, and the first hit hands the URL
                // to whichever app handles ACTION_VIEW.
                for (int i = 0; i < StringConstant.jumpStrs.length; i++) {
                    if (!TextUtils.isEmpty(url) && url.contains(StringConstant.jumpStrs[i])) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returns true even when no app could open the link, so the WebView never
                        // loads these URLs itself and the current page stays.
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        main_wv.setOnRefreshTitleListener(new ProgressWebView.OnRefreshTitleListener() {
            @Override
            public void refresh(String title) {
                title_tv.setText(title);
                title1_tv.setText(title);
            }
        });
    }

    private void initWelcome() {
        // Fades welcome_iv from 0.6 to full opacity; the set's 1500 ms duration applies to this
        // animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(welcome_iv, "alpha", 0.6f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.play(animator);
        animatorSet.start();

        // The listener is added after start(), but the end callback still arrives because the
        // animation finishes on a later frame.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding both overlays at the end reveals the WebView; cancel and repeat leave
                // them as they are.
                cover_view.setVisibility(View.GONE);
                welcome_iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 申请 相机 权限
     */
    private void checkCameraPermission() {
        CheckPermissionUtils.checkPermission(MainActivity.this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {

            }

            @Override
            public void failed() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 联网 获取备用 网址
     */
    private void checkLianBaseAddress() {
        // Network I/O runs off the main thread, and every path ends in message 1 or 2, so the
        // WebView always gets a first URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAppName returns null when the label cannot be read; encode then throws
                    // and the catch sends message 2.
                    String name = URLEncoder.encode(getAppName(), "utf-8");

                    String address = MyHttpUtils.toGet("http://cloud.bmob.cn/YOUR_CHANGE_WEBSITE_APP_ID/ChangeWebSite?name=" + name);

                    if (!TextUtils.isEmpty(address)) {
                        // The reply must be a JSON object; a missing or empty url field counts the
                        // same as no reply.
                        JSONObject json = new JSONObject(address);
                        String url = json.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            //拿到了 备用地址
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = url;
                            myHandler.sendMessage(msg);
                        } else {
                            //没拿到 备用地址
                            myHandler.sendEmptyMessage(2);
                        }
                    } else {
                        myHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    myHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 检测 是否在有效期内
     */
    private void check() {
        // With no readable label, no request is made and nothing changes.
        final String appName = getAppName();
        if (!TextUtils.isEmpty(appName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String name = URLEncoder.encode(appName, "utf-8");
                        String limit = MyHttpUtils.toGet("http://cloud.bmob.cn/YOUR_TIME_LIMIT_APP_ID/timeLimt?name=" + name);
                        if (!TextUtils.isEmpty(limit)) {
                            JSONObject json = new JSONObject(limit);
                            String limitStr = json.optString("limit");
                            // Only a limit field exactly equal to YES passes. Any other value,
                            // including a missing field, shows xufei_layout through message 0. An
                            // empty reply or an exception sends nothing.
                            if (!TextUtils.equals("YES", limitStr)) {
                                //过期
                                myHandler.sendEmptyMessage(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 获取 app 名称
     */
    public String getAppName() {
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // labelRes is 0 when the label is not a string resource; getString then throws and the
            // method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return getApplicationContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and finishes only when there is none. Returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (main_wv.canGoBack()) {
                main_wv.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The two back controls act the same, as do the two reload controls; back does nothing
        // when there is no history.
        switch (view.getId()) {
            case R.id.back_tv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.black_back_iv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.black_refresh_iv:
                main_wv.reload();
                break;
            case R.id.reload_tv:
                main_wv.reload();
                break;
        }
    }

    /**
     * 选择图片回调 uri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // No page is waiting for a file, so the reply is ignored.
            if (null == main_wv.mUploadMessage && null == main_wv.mUploadCallbackAboveL) return;
            // A cancelled pick or a missing intent gives null, which tells the older single-URI
            // callback that no file was chosen.
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            // When both callbacks are set, the multi-URI one is answered and the single-URI one is
            // left untouched.
            if (main_wv.mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (main_wv.mUploadMessage != null) {
                main_wv.mUploadMessage.onReceiveValue(result);
                main_wv.mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || main_wv.mUploadCallbackAboveL == null) {
            return;
        }
        // results stays null for a cancel, which reports that no file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // A multi-select reply lists its URIs in ClipData, e.g. 3 items give a 3-element
            // array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A data URI replaces any ClipData list, so a reply with both gives a one-element
            // array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered once and then cleared; onResume and later picks rely on null
        // meaning no request is pending.
        main_wv.mUploadCallbackAboveL.onReceiveValue(results);
        main_wv.mUploadCallbackAboveL = null;
    }


    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes come from the worker threads: 0 after a failed limit check, 1 with a URL
            // string in obj, and 2 when there is no usable address.
            switch (msg.what) {
                case 0:
                    //过期
                    xufei_layout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    //加载备用网址
                    String url = (String) msg.obj;
                    main_wv.loadUrl(url);
                    break;
                case 2:
                    //没拿到 备用地址，加载默认网址
                    main_wv.loadUrl(UrlConstant.IP);
                    break;
            }
        }
    }
}
