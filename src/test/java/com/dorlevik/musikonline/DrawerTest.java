/*
 * Robolectric tests that drive MainActivity through its navigation drawer and check what the app
 * leaves behind: toasts, menu titles, started activities and services, dialogs and the playback
 * service. Each test builds its screen with the inherited launch helper and moves the main looper
 * with idle or idleFor, so timers and posted work run only when a test lets the clock move. Two
 * small helpers read the sleep-timer menu title and pick a row in the timer's list dialog, and the
 * sleep-timer test calls them again and again.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.activity.PrivacyPolicyActivity;
import com.dorlevik.musikonline.analytics.TrackerManager;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.fragment.HomeFragment;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sleep timer, the drawer's actions, back and the exit dialog, the ads and the
 * analytics tracker, and the privacy policy screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHost {

    /**
     * Reads the sleep-timer entry's title straight from the drawer menu, where the time left is
     * appended, for example "Sleep timer(09:59)" one second into a ten-minute timer.
     */
    private static String timerTitle(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_settimer).getTitle().toString();
    }

    /**
     * Opens the timer choice through the drawer, clicks the given row of the newest alert dialog
     * and idles so the choice's toast and title update have run. The assertions below show that
     * row 0 cancels the timer and row 1 sets ten minutes.
     */
    private static void chooseTimer(MainActivity main, int row) {
        choose(main, R.id.nav_settimer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    @Test
    public void sleepTimerCountsDownShowsTimeLeftAndCloses() {
        MainActivity main = launch();
        chooseTimer(main, 1);
        assertEquals("Playback stops in 10 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals("Sleep timer(10:00)", timerTitle(main));
        // One simulated second moves the title from 10:00 to 09:59.
        idleFor(1000);
        assertEquals("Sleep timer(09:59)", timerTitle(main));
        chooseTimer(main, 0);
        assertEquals(app.getString(R.string.timer_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("Sleep timer", timerTitle(main));
        // Five more seconds with the title unchanged show that the cancelled countdown no longer
        // ticks.
        idleFor(5000);
        assertEquals("Sleep timer", timerTitle(main));

        chooseTimer(main, 1);
        // Ten minutes is 600 seconds; the loop allows up to 700 one-second steps and stops as soon
        // as the activity starts finishing, so a late timer fails the assertion instead of
        // hanging.
        for (int second = 0; second < 700 && !main.isFinishing(); second++) {
            idleFor(1000);
        }
        assertTrue(main.isFinishing());
        assertNull(AppManager.getPlayService());
        assertFalse(service.isPlaying());
    }

    @Test
    public void drawerActionsStartTheirIntents() {
        MainActivity main = launch();
        choose(main, R.id.nav_rateapp);
        assertEquals("market://details?id=com.dorlevik.musikonline", shadowOf(main).getNextStartedActivity().getDataString());
        choose(main, R.id.nav_share);
        // Sharing goes through a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dorlevik.musikonline"));
        choose(main, R.id.nav_otherapp);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backWalksPlayPageDrawerHomeThenExitDialog() {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        choose(main, R.id.nav_mostplay);
        // Opening the play bar shows the play page over the most-played page, so the first back
        // must hide it before anything else.
        main.findViewById(R.id.fl_play_bar).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertTrue("play page closes first",
                main.getSupportFragmentManager().findFragmentById(android.R.id.content).isHidden());
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        assertTrue("the drawer closes instead of leaving the page", fragment(main, "mostplay") != null);
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        assertTrue(fragment(main, "home") instanceof HomeFragment);
        main.findViewById(R.id.img_search).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertTrue("search goes back home", fragment(main, "home") instanceof HomeFragment);
        waitForRows((android.widget.ListView) main.findViewById(R.id.lv_hotmusic), 10);
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());

        ViewGroup ad = exit.findViewById(R.id.mainContainer);
        // Idling lets posted work fill the dialog's ad container before its children are counted.
        idle();
        assertEquals("the native ad is rendered", 1, ad.getChildCount());
        assertEquals("Sponsored", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());

        exit.findViewById(R.id.txt_rateapp).performClick();
        assertEquals("market://details?id=com.dorlevik.musikonline", shadowOf(main).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        Intent stop;
        // Robolectric records service starts without running them, so the queue is drained up to
        // the stop-foreground request, which is then handed to the test's service by hand; earlier
        // starts are discarded.
        do {
            stop = shadowOf(app).getNextStartedService();
        } while (!"com.dorlevik.musiconline.action.stopforeground".equals(stop.getAction()));
        service.onStartCommand(stop, 0, 9);
        assertNull(AppManager.getPlayService());
    }

    @Test
    public void bannerAndTrackerAreInPlace() {
        MainActivity main = launch();
        ViewGroup banner = main.findViewById(R.id.adViewContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertSame(TrackerManager.getInstance().getTracker(TrackerManager.TrackerTarget.APP),
                MusicApplication.getInstance().getTracker());
    }

    @Test
    public void privacyPolicyGoesBackFromItsActionBar() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        ActionBar bar = policy.getSupportActionBar();
        // The up arrow is on only if the DISPLAY_HOME_AS_UP bit is set in the action bar's display
        // options.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }
}
