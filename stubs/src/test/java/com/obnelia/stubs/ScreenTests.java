package com.obnelia.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs that every screen has, run by each app's screen tests on its own screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTests {

    static final String SITE = "https://site.test/index.html";
    static final String NEXT = "https://site.test/next.html";

    private final Class<? extends Activity> screen;
    protected final String home;
    @Rule
    public final TestHost host = new TestHost();

    protected Application app;
    protected String label;
    protected Activity activity;
    protected android.webkit.WebView systemWebView;
    protected ShadowWebView web;

    protected ScreenTests(Class<? extends Activity> screen, String home) {
        this.screen = screen;
        this.home = home;
    }

    @Before
    public void answerTheLabel() {
        app = RuntimeEnvironment.getApplication();
        label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        host.sites.put(label, SITE);
    }

    /** Starts the screen as the app does and lets its site address arrive. */
    protected void start() throws InterruptedException {
        activity = Robolectric.buildActivity(screen).setup().get();
        systemWebView = (android.webkit.WebView) ((WebView) view("main_wv")).getView();
        web = shadowOf(systemWebView);
        host.awaitAnswer();
    }

    protected String[] titleViews() {
        return new String[]{"title_tv"};
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String name) {
        return (T) activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** Starts the screen with frames drawn only as the clock moves on, so that its animations take their time. */
    protected void startWithFramesOnTheClock() throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        start();
    }

    protected void letFramesPass(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowMainLooper().idleFor(Duration.ofMillis(16));
        }
    }

    protected void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    @Test
    public void startsFromTheLauncherInItsApplication() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name);
        }
        assertTrue(entries.contains(screen.getName()));
        assertEquals(app.getPackageName() + ".MyApplication", app.getClass().getName());
        start();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadsTheAddressThatTheCloudFunctionGivesForItsLabel() throws Exception {
        start();
        assertEquals(SITE, web.getLastLoadedUrl());
    }

    @Test
    public void anAnswerWithoutUrlLoadsTheHomeSite() throws Exception {
        host.sites.clear();
        start();
        assertEquals(home, web.getLastLoadedUrl());
    }

    @Test
    public void showsThePageTitle() throws Exception {
        start();
        web.getWebChromeClient().onReceivedTitle(systemWebView, "Page title");
        for (String title : titleViews()) {
            assertEquals("Page title", text(title));
        }
    }

    @Test
    public void handsPaymentLinksToAnotherAppAndLoadsOthers() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        String link = "weixin://wap/pay?id=1";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(systemWebView, link));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(systemWebView, NEXT));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(app).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(systemWebView, link));
    }

    @Test
    public void uploadsTheFilesPickedForThePage() throws Exception {
        start();
        ShadowActivity shadow = shadowOf(activity);
        Uri one = Uri.parse("content://files/1");
        Uri two = Uri.parse("content://files/2");
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));

        List<Uri[]> received = new ArrayList<>();
        Intent clipResult = new Intent();
        clipResult.setClipData(clip);
        for (Intent result : new Intent[]{new Intent().setData(one), clipResult, null}) {
            web.getWebChromeClient().onShowFileChooser(systemWebView, received::add, null);
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(1, picker.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            shadow.receiveResult(picker.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertEquals(Arrays.asList(one), Arrays.asList(received.get(0)));
        assertEquals(Arrays.asList(one, two), Arrays.asList(received.get(1)));
        assertNull(received.get(2));
    }

    @Test
    public void colorsTheStatusBarWithTheTitleBar() throws Exception {
        start();
        int titleBg = app.getResources().getColor(app.getResources().getIdentifier("title_bg", "color", app.getPackageName()));
        assertEquals(titleBg, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void showsTheLoadProgressUntilThePageIsDone() throws Exception {
        start();
        ProgressBar bar = progressBar(view("main_wv"));
        web.getWebChromeClient().onProgressChanged(systemWebView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(systemWebView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static ProgressBar progressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar bar = progressBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }
}
