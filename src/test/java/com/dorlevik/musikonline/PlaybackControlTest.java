/*
 * Robolectric tests for playback controls outside the play page: the play bar, the foreground
 * notification's buttons and a hardware media button. Each test first plays the first home song
 * through playFirstHomeSong. Robolectric records service starts without running them, so the
 * started helper pulls the wanted start intent from the recorded queue and the test builds or
 * feeds the service with it itself. A loopback HTTP server that answers late is used as the cover
 * address, so a notification service that fetched the cover on the calling thread would make its
 * start take at least 2.5 s.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.service.ForegroundService;
import com.dorlevik.musikonline.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The play bar, the notification's controls and the media buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlTest extends AppHost {

    private MainActivity playFirstHomeSong() {
        MainActivity main = launch();
        ListView songs = main.findViewById(R.id.lv_hotmusic);
        waitForRows(songs, 10);
        tapRow(songs, 0);
        // Tapping row 0 starts a load, so the test waits until the service reports playing.
        waitUntil("playing", () -> service.isPlaying());
        return main;
    }

    /** The system's part: the next start of that service with that action that the app asked for. */
    private Intent started(Class<? extends Service> type, String action) {
        Intent intent;
        // Pulls recorded starts in order and discards those that do not match both the service
        // class and the action, so a later call cannot see them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName()) && action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no start of " + type.getSimpleName());
    }

    @Test
    public void playBarShowsAndControlsTheSong() {
        MainActivity main = playFirstHomeSong();
        assertEquals("Golden Hour", ((TextView) main.findViewById(R.id.tv_play_bar_title)).getText().toString());
        assertEquals("Nadia Ferro", ((TextView) main.findViewById(R.id.tv_play_bar_artist)).getText().toString());
        ProgressBar progress = main.findViewById(R.id.pb_play_bar);
        // The bar's maximum is 219, and three simulated seconds must move it by at least 2, which
        // fits one unit per second.
        assertEquals(219, progress.getMax());
        idleFor(3000);
        assertTrue(progress.getProgress() >= 2);
        assertTrue(main.findViewById(R.id.iv_play_bar_play).isSelected());
        main.findViewById(R.id.iv_play_bar_play).performClick();
        assertFalse(service.isPlaying());
        assertFalse(main.findViewById(R.id.iv_play_bar_play).isSelected());
        main.findViewById(R.id.iv_play_bar_next).performClick();
        assertEquals("Midnight Drive", service.getCurrentSong().getTitle());
        idle();
        assertEquals("Midnight Drive", ((TextView) main.findViewById(R.id.tv_play_bar_title)).getText().toString());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlIt() throws Exception {
        playFirstHomeSong();
        Intent show = started(ForegroundService.class, "com.dorlevik.musiconline.action.startforeground");
        String cover = slowCoverAddress();
        // Points the playing song's cover at the slow host before the notification service starts.
        service.getCurrentSong().setImageLink(cover);
        long start = System.currentTimeMillis();
        final ForegroundService notifier = Robolectric.buildService(ForegroundService.class, show).create().startCommand(0, 1).get();
        // The server answers only after 2.5 s, so a start that returns within 2 s shows the cover
        // is not fetched on the calling thread.
        assertTrue("the cover is fetched off the main thread", System.currentTimeMillis() - start < 2000);
        waitUntil("notification", () -> shadowOf(notifier).getLastForegroundNotification() != null);
        Notification n = shadowOf(notifier).getLastForegroundNotification();
        assertEquals("Golden Hour", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, NotificationCompat.getActionCount(n));
        // Action 2 is next and action 1 is play-pause; the saved intents of their pending intents
        // are fed back into onStartCommand as a tap would deliver them.
        Intent next = shadowOf(n.actions[2].actionIntent).getSavedIntent();
        notifier.onStartCommand(next, 0, 2);
        assertEquals("Midnight Drive", service.getCurrentSong().getTitle());
        idle();
        notifier.onStartCommand(shadowOf(n.actions[1].actionIntent).getSavedIntent(), 0, 3);
        assertTrue(service.isPaused());

        // A second notification variant takes title, singer and cover link as extras and must end
        // up with a custom content view.
        Intent custom = new Intent(app, NotificationService.class).setAction("com.dorlevik.musiconline.action.startforeground")
                .putExtra("title", "Golden Hour").putExtra("singer", "Nadia Ferro").putExtra("link_image", cover);
        start = System.currentTimeMillis();
        final NotificationService remote = Robolectric.buildService(NotificationService.class, custom).create().startCommand(0, 1).get();
        assertTrue("the cover is fetched off the main thread", System.currentTimeMillis() - start < 2000);
        waitUntil("custom notification", () -> shadowOf(remote).getLastForegroundNotification() != null);
        assertNotNull(shadowOf(remote).getLastForegroundNotification().contentView);
    }

    /** A cover host that answers each request only after 2.5 s, as a slow network does. */
    private static String slowCoverAddress() throws IOException {
        // Port 0 lets the system choose a free port; the backlog is 10 and only the loopback
        // address is bound.
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = server.accept();
                    new Thread(() -> {
                        try {
                            Thread.sleep(2500);
                            // Every request gets an empty 404 after the delay, so the cover
                            // download ends without an image.
                            client.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                            client.close();
                        } catch (Exception ignored) {
                        }
                    }).start();
                } catch (IOException e) {
                    // accept fails once the socket is closed, which ends the loop.
                    return;
                }
            }
        });
        // As a daemon thread, the accept loop does not keep the JVM alive after the tests.
        accept.setDaemon(true);
        accept.start();
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/cover.png";
    }

    @Test
    public void mediaButtonSkipsToTheNextSong() {
        playFirstHomeSong();
        // The app receives this broadcast and asks PlayService to start with its next action; that
        // start is taken from the queue and delivered by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        idle();
        service.onStartCommand(started(com.dorlevik.musikonline.service.PlayService.class, "com.example.music.ACTION_MEDIA_NEXT"), 0, 1);
        assertEquals("Midnight Drive", service.getCurrentSong().getTitle());
    }
}
