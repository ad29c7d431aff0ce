/*
 * Web shell with navigation bars. It shows a fading welcome image and resolves the start page in a
 * background lookup that answers through MyHandler. The user then moves around with two toolbars
 * and a five-tab bar. Tabs load fixed addresses from UrlNames and recolour their icon and label
 * through changeBottom, using the ViewHolder list built in initBottom, whose order must match
 * UrlNames, selectedIcon and unSelectedIcon. Some links are passed to other apps, the back key
 * asks before closing, and file-chooser results are fed back into the upload callbacks held on
 * main_wv.
 */
package com.obnelia.bscp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.bscp.utils.CheckPermissionUtils;
import com.obnelia.bscp.view.ProgressWebView;
import com.jaeger.library.StatusBarUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity7 extends Activity implements View.OnClickListener {

    private TextView back_tv, reload_tv, title_tv;
    private ProgressWebView main_wv;
    private TextView to_home_tv, to_back_tv, to_refresh_tv, to_clear_tv;

    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Tab addresses by position: channel1 uses index 0, and so on up to channel5 at index 4.
     */
    private static final String[] UrlNames = {"https://site-a.example/index", "https://site-a.example/activity", "http://site-b.example:8080/",
            "https://site-a.example/login", "http://site-c.example"};

    private LinearLayout channel1, channel2, channel3, channel4, channel5;
    private ImageView img01, img02, img03, img04, img05;
    private TextView textView1, textView2, textView3, textView4, textView5;

    /**
     * Parallel to UrlNames: entry i holds the icon of tab i in its unselected and its selected
     * state.
     */
    private int[] unSelectedIcon = {R.mipmap.icon_n1, R.mipmap.icon_n2, R.mipmap.icon_n3, R.mipmap.icon_n4, R.mipmap.icon_n5};
    private int[] selectedIcon = {R.mipmap.icon_s1, R.mipmap.icon_s2, R.mipmap.icon_s3, R.mipmap.icon_s4, R.mipmap.icon_s5};

    /**
     * ARGB colours, one for the selected tab's label and one for all other labels.
     */
    private int selectedTextColor = 0xffd81e06;
    private int unSelectedTextColor = 0xffdbdbdb;

    private LinearLayout b1_layout, b2_layout, b3_layout, b4_layout, b5_layout;
    /**
     * Filled once in initBottom in channel order, so a list index equals the tab index used by
     * changeBottom.
     */
    private List<ViewHolder> viewHolderList = new ArrayList<>();

    private ImageView bottom_back_iv;

    /**
     * Message codes sent by the lookups below: 0 shows xufei_layout, 1 loads msg.obj as a URL, 2
     * loads UrlConstant.IP.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    xufei_layout.setVisibility(View.VISIBLE);
                    break;
                case 1: {
                    String url = (String) msg.obj;
                    main_wv.loadUrl(url);
                    break;
                }
                case 2:
                    main_wv.loadUrl(UrlConstant.IP);
                    break;
            }
        }
    }

    /**
     * Built along with the activity on the main thread, so its messages are handled on the UI
     * thread even when worker threads send them.
     */
    private MyHandler myHandler = new MyHandler();

    private RelativeLayout xufei_layout;

    private ImageView welcome_iv;
    private View cover_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main7);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.title_bg), 0);

        init();

        // main_wv gets its start page when this lookup answers with code 1 or 2.
        checkLianBaseAddress();
    }

    private void init() {
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);

        reload_tv = (TextView) findViewById(R.id.reload_tv);
        reload_tv.setOnClickListener(this);

        title_tv = (TextView) findViewById(R.id.title_tv);

        main_wv = (ProgressWebView) findViewById(R.id.main_wv);

        to_home_tv = (TextView) findViewById(R.id.to_home_tv);
        to_home_tv.setOnClickListener(this);
        to_back_tv = (TextView) findViewById(R.id.to_back_tv);
        to_back_tv.setOnClickListener(this);
        to_refresh_tv = (TextView) findViewById(R.id.to_refresh_tv);
        to_refresh_tv.setOnClickListener(this);
        to_clear_tv = (TextView) findViewById(R.id.to_clear_tv);
        to_clear_tv.setOnClickListener(this);

        xufei_layout = (RelativeLayout) findViewById(R.id.xufei_layout);

        cover_view = findViewById(R.id.cover_view);
        welcome_iv = (ImageView) findViewById(R.id.welcome_iv);

        bottom_back_iv = (ImageView) findViewById(R.id.bottom_back_iv);
        bottom_back_iv.setOnClickListener(this);

        // The welcome animation starts before the WebView setup, and the cover stays up for its
        // full 3000 ms however fast the page loads.
        initWelcome();
        initWebView();

        initBottom();
    }

    /**
     * Binds the tab bar (channel1 to channel5 with their icons and labels) and the separate b1 to
     * b5 action bar; all of them share this activity's onClick.
     */
    private void initBottom() {
        channel1 = (LinearLayout) findViewById(R.id.channel1);
        channel1.setOnClickListener(this);
        channel2 = (LinearLayout) findViewById(R.id.channel2);
        channel2.setOnClickListener(this);
        channel3 = (LinearLayout) findViewById(R.id.channel3);
        channel3.setOnClickListener(this);
        channel4 = (LinearLayout) findViewById(R.id.channel4);
        channel4.setOnClickListener(this);
        channel5 = (LinearLayout) findViewById(R.id.channel5);
        channel5.setOnClickListener(this);

        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img03 = (ImageView) findViewById(R.id.img03);
        img04 = (ImageView) findViewById(R.id.img04);
        img05 = (ImageView) findViewById(R.id.img05);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);

        ViewHolder viewHolder1 = new ViewHolder(channel1, img01, textView1);
        ViewHolder viewHolder2 = new ViewHolder(channel2, img02, textView2);
        ViewHolder viewHolder3 = new ViewHolder(channel3, img03, textView3);
        ViewHolder viewHolder4 = new ViewHolder(channel4, img04, textView4);
        ViewHolder viewHolder5 = new ViewHolder(channel5, img05, textView5);
        viewHolderList.add(viewHolder1);
        viewHolderList.add(viewHolder2);
        viewHolderList.add(viewHolder3);
        viewHolderList.add(viewHolder4);
        viewHolderList.add(viewHolder5);

        b1_layout = (LinearLayout) findViewById(R.id.b1_layout);
        b2_layout = (LinearLayout) findViewById(R.id.b2_layout);
        b3_layout = (LinearLayout) findViewById(R.id.b3_layout);
        b4_layout = (LinearLayout) findViewById(R.id.b4_layout);
        b5_layout = (LinearLayout) findViewById(R.id.b5_layout);

        b1_layout.setOnClickListener(this);
        b2_layout.setOnClickListener(this);
        b3_layout.setOnClickListener(this);
        b4_layout.setOnClickListener(this);
        b5_layout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (main_wv != null) {
            main_wv.onResume();

            // onActivityResult runs before onResume, so a callback still pending here was not
            // answered by a chooser result. It is given null so the request is closed.
            if (main_wv.mUploadCallbackAboveL != null) {
                main_wv.mUploadCallbackAboveL.onReceiveValue(null);
                main_wv.mUploadCallbackAboveL = null;
            }
        }
    }




    private void initWebView() {
        main_wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing any jumpStrs entry is opened externally with ACTION_VIEW and
                // never loaded here. This holds even when no app can take it, in which case the
                // exception is only logged.
                for (int i = 0; i < StringConstant.jumpStrs.length; i++) {
                    if (!TextUtils.isEmpty(url) && url.contains(StringConstant.jumpStrs[i])) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            MainActivity7.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }

                // URLs containing this fixed prefix take the same external-open path, after the
                // jumpStrs check.
                if (!TextUtils.isEmpty(url) && url.contains("https://site-d.example/")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        MainActivity7.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Every other URL loads in main_wv as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels loads with certificate errors
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Only title_tv shows page titles in this layout.
        main_wv.setOnRefreshTitleListener(new ProgressWebView.OnRefreshTitleListener() {
            @Override
            public void refresh(String title) {
                title_tv.setText(title);
            }
        });
    }

    private void initWelcome() {
        welcome_iv.setImageResource(R.mipmap.welcome_bg);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(welcome_iv, "alpha", 0.6f, 1.f);

        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha goes from 0.6 to 1 over 3000 ms. The listener is attached before start() so that
        // every callback is received.
        animatorSet.setDuration(3000);
        animatorSet.play(objectAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the cover and the image reveals main_wv. onAnimationEnd is also
                // delivered after a cancel, so the cover is removed in that case too.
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

        animatorSet.start();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never walks web history here; it always asks whether to close, and returning true
        // suppresses the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showFinishDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showFinishDialog() {
        // The positive button finishes the activity. The negative button has no listener, so it
        // only dismisses the dialog and leaves the page as it was.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示:")
                .setMessage("您确认要马上退出(" + getApplicationName() + ")吗?")
                .setPositiveButton("马上退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("再玩一下", null).create().show();
    }



    private void checkCameraPermission() {
        CheckPermissionUtils.checkPermission(this, new CheckPermissionUtils.CheckListener() {
            @Override
            public void success() {

            }

            @Override
            public void failed() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String s = URLEncoder.encode(getApplicationName(), "utf-8");
                    String result = MyHttpUtils.toGet(UrlConstant.CHECK_IP + "?name=" + s);
                    JSONObject jsonObject = new JSONObject(result);
                    // Unlike optString, getString throws when limit is missing. A reply without
                    // it, an empty reply or a failed request therefore ends in the catch and
                    // leaves xufei_layout hidden; only a present value other than YES sends code
                    // 0.
                    String b = jsonObject.getString("limit");
                    if (!TextUtils.equals("YES", b)) {
                        myHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends one message per run: code 1 with the non-empty url from the reply, or code 2 for an
     * empty reply, a missing url, bad JSON or any exception. b1_layout reuses it to return to the
     * start page.
     */
    private void checkLianBaseAddress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = URLEncoder.encode(getApplicationName(), "utf-8");
                    String result = MyHttpUtils.toGet(UrlConstant.LIAN_CHECK_IP + "?name=" + name);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = url;

                            myHandler.sendMessage(msg);
                        } else {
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

    @Override
    public void onClick(View v) {
        // bottom_back_iv, back_tv, to_back_tv and b2_layout all step back when history allows;
        // reload_tv, to_refresh_tv and b4_layout reload the page. Each channel switches to its
        // tab.
        switch (v.getId()) {
            case R.id.bottom_back_iv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.back_tv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.reload_tv:
                main_wv.reload();
                break;
            case R.id.channel1:
                changeBottom(0);
                break;
            case R.id.channel2:
                changeBottom(1);
                break;
            case R.id.channel3:
                changeBottom(2);
                break;
            case R.id.channel4:
                changeBottom(3);
                break;
            case R.id.channel5:
                changeBottom(4);
                break;
            // Loads the default address directly, without the remote lookup that b1_layout runs.
            case R.id.to_home_tv:
                main_wv.loadUrl(UrlConstant.IP);
                break;
            case R.id.to_back_tv:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.to_refresh_tv:
                main_wv.reload();
                break;
            case R.id.to_clear_tv:
                // Shows a toast and does nothing more.
                Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.b1_layout:
                // Re-runs the remote lookup, so the page it lands on may differ from
                // UrlConstant.IP.
                checkLianBaseAddress();
                break;
            case R.id.b2_layout:
                if (main_wv.canGoBack()) {
                    main_wv.goBack();
                }
                break;
            case R.id.b3_layout:
                // Steps forward only when forward history exists.
                if (main_wv.canGoForward()) {
                    main_wv.goForward();
                }
                break;
            case R.id.b4_layout:
                main_wv.reload();
                break;
            case R.id.b5_layout:
                // Closes without the confirmation dialog that the back key shows.
                finish();
                break;

        }
    }

    /**
     * index must be 0 to 4 to stay within UrlNames and both icon arrays. For example,
     * changeBottom(2) loads UrlNames[2], gives the third tab its selected icon and colour, and
     * resets the other four to their unselected icon and colour. The tab state changes even if the
     * page later fails to load.
     */
    private void changeBottom(int index) {
        main_wv.loadUrl(UrlNames[index]);

        for (int i = 0; i < viewHolderList.size(); i++) {
            ViewHolder viewHolder = viewHolderList.get(i);
            if (i == index) {
                viewHolder.imageView.setImageResource(selectedIcon[i]);
                viewHolder.textView.setTextColor(selectedTextColor);
            } else {
                viewHolder.imageView.setImageResource(unSelectedIcon[i]);
                viewHolder.textView.setTextColor(unSelectedTextColor);
            }
        }
    }


    /**
     * Groups one tab's container, icon and label; changeBottom uses only the icon and the label.
     */
    class ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;

        public ViewHolder(LinearLayout linearLayout, ImageView imageView, TextView textView) {
            this.linearLayout = linearLayout;
            this.imageView = imageView;
            this.textView = textView;
        }
    }

    /**
     * 获取应用的名称
     */
    public String getApplicationName() {
        // getApplicationLabel yields the manifest label whether it is a literal or a resource. A
        // NameNotFoundException is swallowed, which leaves applicationInfo null for the call
        // below.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

        return applicationName;
    }

    /**
     * 获取进程的名称
     */
    public String getAppProcessName() {
        // 当前应用pid
        int pid = android.os.Process.myPid();
        // 任务管理类
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        // Matches the current pid among the running processes and returns an empty string when
        // none matches.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)// 得到当前应用，返回进程名
                return info.processName;
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == main_wv.mUploadMessage && null == main_wv.mUploadCallbackAboveL) return;
            // null when the chooser was cancelled or no intent came back. It is used only by the
            // single-URI callback, because the array callback takes precedence when both are set.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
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
        if (requestCode != FILECHOOSER_RESULTCODE
                || main_wv.mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        // A cancelled or intent-less result leaves results null, which tells the callback that no
        // file was chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Each ClipData item becomes one entry, so two selected images give a
                    // two-element array.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string, when present, replaces the ClipData array with a single-element
                // array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }


        // Answered once, then cleared so that later results or onResume cannot deliver to it
        // again.
        main_wv.mUploadCallbackAboveL.onReceiveValue(results);
        main_wv.mUploadCallbackAboveL = null;
    }


}
