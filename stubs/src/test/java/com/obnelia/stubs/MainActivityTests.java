package com.obnelia.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;


/** The jobs of the title bar screen (MainActivity), run by each app's test of it. */
public abstract class MainActivityTests extends ScreenTests {

    protected MainActivityTests(Class<? extends Activity> screen, String home) {
        super(screen, home);
    }

    @Override
    protected String[] titleViews() {
        return new String[]{"title_tv", "title1_tv"};
    }

    @Test
    public void coversTheScreenUntilTheWelcomeFadeEnds() throws Exception {
        startWithFramesOnTheClock();
        letFramesPass(1400);
        assertEquals(View.VISIBLE, view("cover_view").getVisibility());
        assertEquals(View.VISIBLE, view("welcome_iv").getVisibility());
        letFramesPass(300);
        assertEquals(View.GONE, view("cover_view").getVisibility());
        assertEquals(View.GONE, view("welcome_iv").getVisibility());
    }

    @Test
    public void titleBarButtonsGoBackOnlyWithHistoryAndReload() throws Exception {
        start();
        view("back_tv").performClick();
        view("black_back_iv").performClick();
        assertEquals(0, web.getGoBackInvocations());
        web.pushEntryToHistory(SITE);
        web.pushEntryToHistory(NEXT);
        view("back_tv").performClick();
        web.pushEntryToHistory(NEXT);
        view("black_back_iv").performClick();
        assertEquals(2, web.getGoBackInvocations());

        view("reload_tv").performClick();
        view("black_refresh_iv").performClick();
        assertEquals(2, web.getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackInHistoryElseCloses() throws Exception {
        start();
        web.pushEntryToHistory(SITE);
        web.pushEntryToHistory(NEXT);
        pressBack();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
