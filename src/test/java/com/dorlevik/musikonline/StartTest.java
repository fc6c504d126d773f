/*
 * Checks how the main activity starts. A plain launch binds the player service that AppManager
 * then returns and shows the home fragment under the Home title. An ACTION_VIEW file intent
 * instead turns the file path into a song, plays it and shows the play page. Each test starts
 * through AppHost's launch and reads AppHost's service field.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.fragment.HomeFragment;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** The launcher starts and binds the player, then opens the home page or plays a file. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHost {

    @Test
    public void launcherBindsPlayerAndOpensHome() {
        MainActivity main = launch();
        assertSame(service, AppManager.getPlayService());
        assertTrue(fragment(main, "home") instanceof HomeFragment);
        assertEquals("Home", ((TextView) main.findViewById(R.id.txt_title_bar)).getText().toString());
    }

    @Test
    public void audioFileIntentPlaysItOnThePlayPage() {
        // The URI's escaped space is decoded: the title becomes the file name and the link becomes
        // the plain path.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Music/Morning%20Walk.mp3"));
        MainActivity main = launch(view);
        assertEquals("Morning Walk.mp3", service.getCurrentSong().getTitle());
        assertEquals("/sdcard/Music/Morning Walk.mp3", service.getCurrentSong().getLink());
        assertTrue(service.isPlaying());
        PlayFragment play = (PlayFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(play);
        assertTrue(play.isVisible());
        assertEquals("Morning Walk.mp3", ((TextView) main.findViewById(R.id.tv_play_bar_title)).getText().toString());

        // Recreating the activity keeps the same intent, yet the current song stays the same
        // object, so the file is not opened a second time.
        Song opened = service.getCurrentSong();
        mainScreen.recreate();
        idle();
        assertSame("the file is played once", opened, service.getCurrentSong());
    }

    @Test
    public void fileThePlayerCannotOpenStillShowsThePlayPage() {
        Uri broken = Uri.parse("file:///sdcard/Music/broken.mp3");
        // ShadowMediaPlayer throws IOException when this source is set. The song is still created
        // with duration 0, and the play page still shows.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, broken), new IOException("unreadable"));
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, broken));
        assertEquals("broken.mp3", service.getCurrentSong().getTitle());
        assertEquals(0, service.getCurrentSong().getDuration());
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content).isVisible());
    }
}
