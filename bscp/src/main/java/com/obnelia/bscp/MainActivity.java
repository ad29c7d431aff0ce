/*
 * Hosts one web page view whose start address is decided at launch: a background thread asks a
 * remote endpoint for a URL keyed by the app's label. MyHandler then loads either that URL or
 * UrlConstant.IP on the main thread. Links that match StringConstant.jumpStrs are handed to other
 * apps instead of loading in place. A fading welcome image covers the page until its animation
 * ends. File-chooser results are routed back into the upload callbacks held on main_wv, and each
 * callback is answered once and then cleared.
 */
package com.obnelia.bscp;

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

import com.obnelia.bscp.utils.CheckPermissionUtils;
import com.obnelia.bscp.view.ProgressWebView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own toolbar views; the view fields below are assigned in init
 * and used as non-null from then on.
 */
public class MainActivity extends Activity implements View.OnClickListener{
    private ProgressWebView main_wv;
    private RelativeLayout xufei_layout;
    private TextView title1_tv;
    private TextView title_tv;
    private TextView back_tv;
    private TextView reload_tv;
    private ImageView black_back_iv;
    private ImageView black_refresh_iv;
    private ImageView welcome_iv;
    private View cover_view;
    /**
     * Created during construction on the main thread, so the no-argument Handler constructor binds
     * it to the main looper. Worker threads send messages here so that main_wv and xufei_layout
     * are only touched on the UI thread.
     */
    private MyHandler myHandler=new MyHandler();
    /**
     * The only request code the two result methods act on; a result with any other code goes to
     * super and nothing else.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Message codes: 0 reveals xufei_layout, 1 loads the URL carried in msg.obj, 2 loads the
     * default UrlConstant.IP. Any other code is ignored.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    xufei_layout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    String url=(String) msg.obj;
                    main_wv.loadUrl(url);
                    break;
                case 2:
                    main_wv.loadUrl(UrlConstant.IP);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (main_wv!=null){
            main_wv.onResume();
            // onActivityResult runs before onResume, so a chooser result has normally cleared this
            // callback already. If it is still set here, it is answered with null so the pending
            // request is closed rather than left open.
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
        // Both setup methods read the fields assigned above, so they must stay after the
        // findViewById calls.
        initWebViewSetting();
        initWelcome();

        // main_wv receives its start page when this lookup answers through myHandler with code 1
        // or 2.
        checkLianBaseAddress();
    }

    private void initWebViewSetting() {
        main_wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Matching is by substring, and the first jumpStrs entry found in the URL wins; a
                // null or empty URL never matches.
                for (int i=0;i<StringConstant.jumpStrs.length;i++){
                    if(!TextUtils.isEmpty(url) && url.contains(StringConstant.jumpStrs[i])){
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returns true even when no app could take the intent, so a matched URL is
                        // never loaded in the WebView; the failure is only logged.
                        return true;
                    }
                }
                // Every unmatched URL keeps the default loading behaviour.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });
        // ProgressWebView reports page titles through this listener, and both title views get the
        // same text.
        main_wv.setOnRefreshTitleListener(new ProgressWebView.OnRefreshTitleListener() {
            @Override
            public void refresh(String title) {
                title_tv.setText(title);
                title1_tv.setText(title);
            }
        });
    }

    private void initWelcome() {
        // Fades welcome_iv from alpha 0.6 to fully opaque over 1500 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(welcome_iv,"alpha",0.6f,1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.play(alphaAnimator);
        animatorSet.start();
        // The listener is added right after start(). onAnimationEnd still arrives because it comes
        // 1500 ms later; only the start notification may be missed, and it does nothing here.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing both the cover and the image exposes the web page underneath.
                cover_view.setVisibility(View.GONE);
                welcome_iv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    //检查权限
    private void checkCameraPermission(){
        CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {
            }

            @Override
            public void failed() {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The request runs on a new thread because Android rejects network I/O on the main thread.
     * Every run ends in exactly one message to myHandler.
     */
    private void checkLianBaseAddress(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appName=getAppName();
                    // A null name from getAppName makes URLEncoder.encode throw. That lands in the
                    // catch below and falls back to code 2.
                    appName=URLEncoder.encode(appName,"utf-8");
                    String path="http://cloud.bmob.cn/YOUR_BMOB_APP_KEY_1/ChooseWeb"+"?name="+appName;
                    String result= MyHttpUtils.toGet(path);
                    // A reply with a non-empty url value sends code 1 carrying that string. A
                    // reply without url, an empty body, a non-JSON body or an IOException from
                    // toGet all send code 2.
                    if(!TextUtils.isEmpty(result)){
                        JSONObject jsonObject=new JSONObject(result);
                        String web=jsonObject.optString("url");
                        if(!TextUtils.isEmpty(web)){
                            Message message=myHandler.obtainMessage();
                            message.what=1;
                            message.obj=web;
                            myHandler.sendMessage(message);
                        }else {
                            myHandler.sendEmptyMessage(2);
                        }
                    }else {
                        myHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    myHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    //判断app 使用时间
    private void check(){
        // Asks a second endpoint whether use is still allowed; when the label is null or empty, no
        // request is made at all.
        final String appName=getAppName();
        if(!TextUtils.isEmpty(appName)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String appName1=appName;
                        appName1=URLEncoder.encode(appName1,"utf-8");
                        String path="http://cloud.bmob.cn/YOUR_BMOB_APP_KEY_2/timeLimt"+"?name="+appName1;
                        String result= MyHttpUtils.toGet(path);
                        if(!TextUtils.isEmpty(result)){
                            JSONObject jsonObject=new JSONObject(result);
                            String limit=jsonObject.optString("limit");
                            // optString gives an empty string for a missing key, so a reply
                            // without limit, or with any value other than exactly YES, reveals
                            // xufei_layout through code 0. An empty reply or a failed request
                            // shows nothing.
                            if(!TextUtils.equals("YES",limit)){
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
     * Resolves the label through the package's labelRes string resource. If that lookup throws,
     * for example when labelRes is 0 because the label is not a resource, the error is logged and
     * null is returned.
     */
    public String getAppName() {
        try {
            PackageManager packageManager=this.getApplicationContext().getPackageManager();
            PackageInfo packageInfo=packageManager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            int stringId=packageInfo.applicationInfo.labelRes;
            String appName=this.getApplicationContext().getResources().getString(stringId);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and closes the activity only when there is none.
        // Returning true stops the default back handling in both cases.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(main_wv.canGoBack()) {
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
        // back_tv and black_back_iv take the same history step, and reload_tv and black_refresh_iv
        // do the same reload. A back press with no history does nothing.
        switch (view.getId()){
            case R.id.back_tv:
                if (main_wv.canGoBack()){
                    main_wv.goBack();
                }
                break;
            case R.id.black_back_iv:
                if (main_wv.canGoBack()){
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // When no callback is waiting for a file, the result is dropped.
            if (null == main_wv.mUploadMessage && null == main_wv.mUploadCallbackAboveL) return;
            // null when the user cancelled or no intent came back; otherwise the single data URI.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes precedence when both are set. The single-URI callback is
            // answered only otherwise, and each is cleared after its one delivery.
            if (main_wv.mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (main_wv.mUploadMessage != null) {
                main_wv.mUploadMessage.onReceiveValue(result);
                main_wv.mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || main_wv.mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // A cancelled chooser or a missing intent leaves results null, which the callback receives
        // as no selection.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple selection arrives as ClipData, so three picked files give a three-element
            // array in clip order.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When the intent also carries a data string, it replaces any ClipData array with a
            // one-element array. For example, three clip items plus a data URI yield only that one
            // URI.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // Delivered once, then cleared so that onResume and later results cannot answer it again.
        main_wv.mUploadCallbackAboveL.onReceiveValue(results);
        main_wv.mUploadCallbackAboveL = null;
    }

}
