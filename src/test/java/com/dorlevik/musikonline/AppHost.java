package com.dorlevik.musikonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.activity.SplashActivity;
import com.dorlevik.musikonline.analytics.TrackerManager;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.service.PlayService;
import com.dorlevik.musikonline.ui.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part of every test: the stand-in catalogue server on the port the app's setting
 * names, MediaPlayer data sources, the bound PlayService, and a fresh process between tests.
 */
public abstract class AppHost {

    private static Object server;

    protected Application app;
    protected PlayService service;
    /** The main screen's lifecycle, for tests that leave it and come back. */
    protected ActivityController<MainActivity> mainScreen;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        synchronized (AppHost.class) {
            if (server == null) {
                try {
                    server = catalog.CatalogServer.start(8765, new File("stubs/server/data"));
                } catch (BindException e) {
                    server = e; // already served by an earlier sandbox of this JVM
                }
            }
        }
        // Every audio source the player is handed plays for 200 s, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200000, 0);
            }
        });
    }

    /**
     * A new process for the next test: the singletons that the application builds once per
     * process start empty again.
     */
    @After
    public void endProcess() throws Exception {
        // Work still in flight lands now rather than in the next test; what it does to a closed
        // app is no longer observed.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
                idle();
            } catch (RuntimeException ignored) {
            }
        }
        MainActivity.pendingPath = "";
        ApiUrls.baseUrl = ApiUrls.ROOT + "api/channels";
        ApiUrls.hasMorePages = true;
        ApiUrls.hasPlayList = false;
        ApiUrls.videoMode = false;
        ApiUrls.streamLink = "";
        ApiUrls.nextPageToken = "";
        setStatic(TrackerManager.class, "instance", null);
        Class<?> holder = Class.forName(AppManager.class.getName() + "$Holder");
        Constructor<AppManager> constructor = AppManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(holder, "instance", constructor.newInstance());
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The system's part of bindService: the real PlayService's binder for the app's intent. */
    protected PlayService hostPlayService() {
        service = Robolectric.setupService(PlayService.class);
        Intent intent = new Intent(app, PlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PlayService.class), service.onBind(intent));
        return service;
    }

    /** Launches the app from its launcher and returns the main screen it opens. */
    protected MainActivity launch(Intent launchIntent) {
        hostPlayService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        idleFor(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("splash opens the main screen", next != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as background work (HTTP, parsing) lands. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting: " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    protected static int count(final ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static int count(final RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static void waitForRows(final ListView list, final int rows) {
        waitUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) >= rows;
            }
        });
    }

    protected static void waitForRows(final RecyclerView list, final int rows) {
        waitUntil(rows + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(list) >= rows;
            }
        });
    }

    /** Taps a row the way a user does. */
    protected static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Lays the view out in a phone-sized frame. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected static void tapItem(RecyclerView list, int position) {
        idle();
        layOut(list);
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        idle();
    }

    protected static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The fragment's view is destroyed and made again on the same instance, as on a return from the back stack. */
    protected static void recreateView(MainActivity main, Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle();
    }

    /** A drawer entry, chosen the way a user does. */
    protected static void choose(MainActivity main, int itemId) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }
}
