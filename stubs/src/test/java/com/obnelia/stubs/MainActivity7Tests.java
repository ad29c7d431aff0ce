package com.obnelia.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The jobs of the bottom tabs screen (MainActivity7), run by each app's test of it. */
public abstract class MainActivity7Tests extends ScreenTests {

    private final String[] tabs;
    private final String externalSite;

    protected MainActivity7Tests(Class<? extends Activity> screen, String home, String[] tabs, String externalSite) {
        super(screen, home);
        this.tabs = tabs;
        this.externalSite = externalSite;
    }

    private int mipmap(String name) {
        return app.getResources().getIdentifier(name, "mipmap", app.getPackageName());
    }

    @Test
    public void coversTheScreenWithTheWelcomeImageUntilTheFadeEnds() throws Exception {
        startWithFramesOnTheClock();
        ImageView welcome = view("welcome_iv");
        assertEquals(mipmap("welcome_bg"), shadowOf(welcome.getDrawable()).getCreatedFromResId());
        letFramesPass(2900);
        assertEquals(View.VISIBLE, view("cover_view").getVisibility());
        letFramesPass(300);
        assertEquals(View.GONE, view("cover_view").getVisibility());
        assertEquals(View.GONE, welcome.getVisibility());
    }

    @Test
    public void lineButtonAsksTheCloudFunctionAgain() throws Exception {
        start();
        host.sites.put(label, "https://other.test/");
        view("b1_layout").performClick();
        host.awaitAnswer();
        assertEquals("https://other.test/", web.getLastLoadedUrl());
    }

    @Test
    public void navigationButtonsMoveThroughHistoryReloadGoHomeAndClose() throws Exception {
        start();
        String[] backs = {"back_tv", "bottom_back_iv", "to_back_tv", "b2_layout"};
        for (String back : backs) {
            view(back).performClick();
        }
        assertEquals(0, web.getGoBackInvocations());
        web.pushEntryToHistory(SITE);
        for (String back : backs) {
            web.pushEntryToHistory(NEXT);
            view(back).performClick();
        }
        assertEquals(backs.length, web.getGoBackInvocations());

        view("b3_layout").performClick();
        view("b3_layout").performClick();
        assertEquals(1, web.getGoForwardInvocations());

        for (String reload : new String[]{"reload_tv", "to_refresh_tv", "b4_layout"}) {
            view(reload).performClick();
        }
        assertEquals(3, web.getReloadInvocations());

        view("to_home_tv").performClick();
        assertEquals(home, web.getLastLoadedUrl());

        view("to_clear_tv").performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        view("b5_layout").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsLoadTheirSiteAndMarkTheChosenOne() throws Exception {
        start();
        for (int chosen = 0; chosen < 5; chosen++) {
            view("channel" + (chosen + 1)).performClick();
            assertEquals(tabs[chosen], web.getLastLoadedUrl());
            for (int i = 1; i <= 5; i++) {
                ImageView icon = view("img0" + i);
                TextView text = view("textView" + i);
                boolean selected = i == chosen + 1;
                assertEquals(mipmap((selected ? "icon_s" : "icon_n") + i), shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(selected ? 0xffd81e06 : 0xffdbdbdb, text.getCurrentTextColor());
            }
        }
    }

    @Test
    public void backKeyAsksBeforeClosing() throws Exception {
        start();
        pressBack();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认要马上退出(" + label + ")吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        pressBack();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handsTheExternalSiteToAnotherApp() throws Exception {
        start();
        String link = externalSite + "page";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(systemWebView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(link), started.getData());
        shadowOf(app).checkActivities(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(systemWebView, link));
    }

    @Test
    public void cancelsAPageWithACertificateError() throws Exception {
        start();
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }

            @Override
            public void proceed() {
                throw new AssertionError("proceeded");
            }
        };
        SslCertificate certificate = new SslCertificate("site.test", "issuer", "2020-01-01", "2030-01-01");
        web.getWebViewClient().onReceivedSslError(systemWebView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://site.test/"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void tellsTheAppProcessName() throws Exception {
        start();
        assertEquals(app.getPackageName(), activity.getClass().getMethod("getAppProcessName").invoke(activity));
    }
}
