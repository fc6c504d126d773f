/*
 * Lists the music stored on the device. loadData creates the options dialog, then either requests
 * permissions or runs LoadSongsTask. That task builds Song objects from MediaStore rows in
 * doInBackground and shows them through a PlaylistSongAdapter kept in a static field. A permission
 * grant runs the same task, and a denial shows a toast. Tapping a row plays it and makes this list
 * the service playlist. The adapter's more-button clicks come back through SongSelectListener to
 * the options dialog, and onSongDeleted removes a song from the list.
 */
package com.dorlevik.musikonline.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.PlaylistSongAdapter;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.permission.PermissionConstants;
import com.dorlevik.musikonline.ui.SongOptionsDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalMusicFragment extends BaseFragment implements SongSelectListener {

    /**
     * Static, so it is shared by every instance. It is replaced on each non-empty load.
     */
    public static PlaylistSongAdapter adapter;
    @ViewId(R.id.lv_local_music)
    ListView musicList;

    @ViewId(R.id.ll_loading)
    LinearLayout loadingView;


    /**
     * Created in loadData, with this page as its listener.
     */
    SongOptionsDialog musicPlayer;

    /**
     * Null until a non-empty load. The click handlers check for that before indexing.
     */
    ArrayList<Song> songs;


    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fr_local_music, container, false);

        return v;
    }

    @Override
    protected void loadData() {
        musicPlayer = new SongOptionsDialog(getActivity());
        musicPlayer.setListener(this);

        // Only the second entry of PERMISSIONS is checked, but the whole array is requested by
        // this page under request code 1, so the answer reaches its onRequestPermissionsResult.
        if (!hasPermission(PermissionConstants.permissions[1])) {
            requestPermissions(PermissionConstants.permissions, 1);
        } else {
            new LoadSongsTask() {
                @Override
                protected void onPostExecute(Object o) {
                    showSongs((ArrayList<Song>) o);
                }

                protected void showSongs(ArrayList<Song> s) {
                    super.onPostExecute(s);
                    // The loading view is hidden whatever the result. A null or empty result
                    // leaves the list without a new adapter.
                    loadingView.setVisibility(View.GONE);
                    // Clears the highlighted row before the new adapter is attached.
                    PlaylistSongAdapter.selectedPosition = -1;
                    if (s != null && s.size() > 0) {
                        songs = s;
                        adapter = new PlaylistSongAdapter(getActivity(), songs);
                        musicList.setAdapter(adapter);
                        // Runs initListeners again now that the adapter exists, so
                        // setItemClickListener reaches it. The call from onViewCreated came before
                        // this load finished.
                        initListeners();

                    }
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("test_dd", requestCode + "--" + Arrays.toString(grantResults));
        switch (requestCode) {
            case 1: {
                // Only the first grant result is checked. An empty result array goes to the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same loading and display steps as the task started in loadData.
                    new LoadSongsTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            showSongs((ArrayList<Song>) o);
                        }

                        protected void showSongs(ArrayList<Song> s) {
                            super.onPostExecute(s);
                            loadingView.setVisibility(View.GONE);
                            PlaylistSongAdapter.selectedPosition = -1;
                            if (s != null && s.size() > 0) {
                                songs = s;
                                adapter = new PlaylistSongAdapter(getActivity(), songs);
                                musicList.setAdapter(adapter);
                                initListeners();

                            }
                        }
                    }.execute(new Void[0]);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }

    private boolean hasPermission(String permission) {
        // Checks the app's own grant. The method returns true only for PERMISSION_GRANTED.
        int state = getActivity().checkCallingOrSelfPermission(permission);
        Log.d("test_dd", 0 + "");
        if (state == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void updateSelected(int position) {
        PlaylistSongAdapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    protected void initListeners() {
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs != null && songs.size() > 0) {
                    // The position is set and the song started from this page's list before
                    // setPlaylist replaces the service playlist with it.
                    getPlayService().setPosition(position);
                    getPlayService().playSong(songs.get(position));
                    getPlayService().setPlaylist(songs);
                    if (adapter != null) {
                        // Only the static highlight value changes here. No notify is issued.
                        PlaylistSongAdapter.selectedPosition = position;
                    }
                }
            }
        });
        if (adapter != null) {
            adapter.setItemClickListener(this);
        }

    }


    /**
     * A raw AsyncTask. doInBackground runs off the main thread, and its returned list reaches
     * onPostExecute, where the anonymous subclasses cast it back.
     */
    class LoadSongsTask extends AsyncTask {

        // Taken when the task is made: getActivity() is null once the page is detached.
        private final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object[] from execute is cast to Void[]. The callers pass new Void[0].
            return loadSongs((Void[]) params);
        }

        protected ArrayList<Song> loadSongs(Void... params) {
            return queryLocalSongs(context);
        }
    }

    private ArrayList<Song> queryLocalSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        String where = null;
        // A null projection fetches all columns. Rows are sorted by TITLE_KEY.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
                MediaStore.Audio.Media.TITLE_KEY);
        if (null == cursor) {
            // A null cursor yields null rather than an empty list. showSongs treats both alike: it
            // hides the loading view and builds no adapter.
            return null;
        } else {
            while (cursor.moveToNext()) {

                int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                // Rows whose IS_MUSIC value is 0 are skipped.
                if (isMusic == 0) {
                    continue;
                }
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // The MediaStore placeholder artist is replaced with the app's own "unknown"
                // string.
                if ("<unknown>".equals(artist)) {
                    artist = context.getString(R.string.unknown);
                }
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // One album-art query runs for every song row.
                String coverUri = queryAlbumArt(context, albumId);
                try {
                    // The file path goes into setLink and the album-art path into setImageLink,
                    // with an empty lyric link. HomeFragment.playSong plays such songs without
                    // downloading.
                    Song song = new Song();
                    song.setTitle(title);
                    song.setArtist(artist);
                    // Milliseconds are converted to whole seconds, truncating: 215999 ms becomes
                    // 215.
                    song.setDuration((int) (duration / 1000));
                    song.setLink(path);
                    song.setImageLink(coverUri);
                    song.setLyricLink("");
                    song.setCover(BitmapFactory.decodeResource(context.getResources(), R.drawable.play_page_default_bg));


                    songs.add(song);

                } catch (Exception e) {
                }
            }
        }
        cursor.close();
        return songs;
    }

    /**
     * Reads the album_art column for one album id. Returns null when the query gives no cursor or
     * no row.
     */
    private static String queryAlbumArt(Context context, long albumId) {
        String albumArt = null;
        ContentResolver cr = context.getContentResolver();
        // Looks up the album row by appending the album id to the albums content URI.
        Cursor cur = cr.query(Uri.parse("content://media/external/audio/albums/" + albumId),
                new String[]{"album_art"}, null, null, null);
        if (null != cur) {
            // An album without a row keeps null.
            if (cur.moveToNext()) {
                albumArt = cur.getString(0);
            }
            cur.close();
        }
        return albumArt;
    }

    @Override
    public void onMoreClicked(int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            musicPlayer.showExtendedOptions(songs.get(position));
        }
    }

    @Override
    public void onSongDeleted(Song song) {
        // remove(song) drops the first element equal to song. If none matches, the list stays the
        // same but the adapter is still notified.
        if (songs != null && songs.size() > 0) {
            songs.remove(song);
            adapter.notifyDataSetChanged();
        }
    }
}
