/*
 * Robolectric tests for the local-music page, which reads the device's media store through a
 * content provider these tests register under the media authority. Each test grants or withholds
 * storage permissions, launches MainActivity, creates two real temporary files and registers the
 * provider, then opens the page from the drawer and waits for its rows. The checks cover which
 * rows are listed and how their fields are filled, what happens without permission or when the
 * page is left mid-load, and the per-row options for ringtone, details and delete.
 */
package com.dorlevik.musikonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's own music once the permission is granted; tap plays; its options. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest extends AppHost {

    /**
     * Temporary files behind the first and third music rows, made anew each time hostMediaStore
     * runs; second is the one the delete test removes.
     */
    static File first, second;

    /** The host's media store: three music rows (one without artist or art), one non-music row, and art. */
    public static class MediaRows extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Every update reports one changed row and every delete reports none.
         */
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Album-art queries carry the album id as the last path segment; album 10 answers with
            // an empty cursor, so its song gets no art.
            if (uri.getPath().contains("/albums/")) {
                MatrixCursor art = new MatrixCursor(new String[]{"album_art"});
                if (!"10".equals(uri.getLastPathSegment())) {
                    art.addRow(new Object[]{"/sdcard/art/" + uri.getLastPathSegment() + ".jpg"});
                }
                return art;
            }
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_MUSIC,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID});
            // Columns are id, is-music flag, title, artist, duration in milliseconds, file path
            // and album id; the second row is flagged as not music and the fourth has a null
            // artist.
            Object[][] all = {{1, 1, "Ocean Song", "<unknown>", 215900, first.getPath(), 7},
                    {2, 0, "Alarm Beep", "System", 2000, "/system/beep.ogg", 8},
                    {3, 1, "Window Rain", "Tia Moss", 180000, second.getPath(), 9},
                    {4, 1, "Night Bells", null, 120000, "/sdcard/Music/night.mp3", 10}};
            for (Object[] row : all) {
                // With selection arguments, only the row whose file path equals the first argument
                // is returned; without them all four rows are.
                if (args == null || args[0].equals(row[5])) {
                    rows.addRow(row);
                }
            }
            return rows;
        }
    }

    private static void hostMediaStore() throws Exception {
        first = File.createTempFile("ocean", ".mp3");
        second = File.createTempFile("rain", ".mp3");
        // Creates the provider under the media authority, so content URIs the app builds from
        // MediaStore reach it.
        Robolectric.buildContentProvider(MediaRows.class).create("media");
    }

    private ListView openLocalMusic(MainActivity main) throws Exception {
        hostMediaStore();
        choose(main, R.id.nav_localmusic);
        ListView list = main.findViewById(R.id.lv_local_music);
        // Three rows are expected out of four, because one row is flagged as not music.
        waitForRows(list, 3);
        return list;
    }

    @Test
    public void listsMusicRowsAndTapPlays() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        ListView list = openLocalMusic(main);
        assertEquals(3, count(list));
        Song night = (Song) list.getAdapter().getItem(2);
        // Night Bells has a null artist and album 10, which has no art, so both fields stay null.
        assertEquals("no artist, no album art", "Night Bells|null|null", night.getTitle() + "|" + night.getArtist() + "|" + night.getImageLink());
        Song ocean = (Song) list.getAdapter().getItem(0);
        assertEquals("Ocean Song", ocean.getTitle());
        // Ocean Song's artist is the literal unknown marker in the rows, shown as the app's own
        // unknown string.
        assertEquals(app.getString(R.string.unknown), ocean.getArtist());
        // 215900 ms truncates to 215 whole seconds.
        assertEquals(215, ocean.getDuration());
        assertEquals("/sdcard/art/7.jpg", ocean.getImageLink());
        tapRow(list, 1);
        // Row 1 is Window Rain, whose link is the second temporary file.
        assertEquals(second.getPath(), service.getCurrentSong().getLink());
        assertEquals(1, service.getPosition());
    }

    @Test
    public void withoutPermissionNothingIsListedUntilAllowed() throws Exception {
        MainActivity main = launch();
        // Denies the request made at launch before the page is opened, so the list stays empty.
        answerPermissions(main, false);
        hostMediaStore();
        choose(main, R.id.nav_localmusic);
        ListView list = main.findViewById(R.id.lv_local_music);
        idle();
        assertEquals(0, count(list));

        // Granting afterwards must fill the list without reopening the page.
        answerPermissions(main, true);
        waitForRows(list, 3);
    }

    @Test
    public void leavingThePageWhileItLoadsIsQuiet() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        hostMediaStore();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the loads can be run only after the user
        // has gone home.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        choose(main, R.id.nav_localmusic);
        choose(main, R.id.nav_home);
        for (Runnable load : held) {
            load.run();
        }
        // The test passes if running the late loads and their results throws nothing.
        idle();
    }

    /** The system's permission dialog, answered: the asked permissions granted or denied. */
    private void answerPermissions(MainActivity main, boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A new int array is all zero, which is PERMISSION_GRANTED, so the allow branch leaves it
        // as it is.
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Calls Activity's non-public dispatch method the way the system does after its permission
        // dialog, so the activity's permission-result callback sees the names and results.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        idle();
    }

    @Test
    public void ringtoneDetailsAndDelete() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        ListView list = openLocalMusic(main);
        // Playing row 0 first puts all three songs into the service's playlist, which the delete
        // below shrinks.
        tapRow(list, 0);

        // With the write-settings operation refused, the ringtone option must only show a toast
        // and open the system settings screen.
        writeSettings(AppOpsManager.MODE_ERRORED);
        more(list, 1).findViewById(R.id.txt_addplaylist).performClick();
        assertEquals(app.getString(R.string.permission_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        more(list, 1).findViewById(R.id.txt_addplaylist).performClick();
        assertEquals(app.getString(R.string.setringtone_success), ShadowToast.getTextOfLatestToast());

        // The details text must show the artist, the 180000 ms duration as 03:00 and the file's
        // folder.
        more(list, 1).findViewById(R.id.txt_download).performClick();
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details.contains("Tia Moss") && details.contains("03:00") && details.contains(second.getParent()));

        more(list, 1).findViewById(R.id.txt_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        assertEquals(2, count(list));
        assertEquals(2, service.getPlaylist().size());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    /** The user's answer on the "modify system settings" screen. */
    private void writeSettings(int mode) {
        // Sets the write-settings app-op for this process's uid and package name.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private static android.app.Dialog more(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of using an on-screen one, clicks its
        // more icon and returns the dialog that opens.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_more).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
