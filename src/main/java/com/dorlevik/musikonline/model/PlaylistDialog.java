/*
 * Drives two dialogs built on DatabaseHelper: one lists playlists and adds a song to the one
 * tapped, the other creates a new playlist by name. The fields playlists and playlistView are
 * shared between them. showAddSongDialog sets playlistView and fills it through loadPlaylists. The
 * create dialog's OK handler calls loadPlaylists again, so a playlist made from the add dialog's
 * header row shows up in the list still open beneath it.
 */
package com.dorlevik.musikonline.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.AllSongsSummaryAdapter;
import com.dorlevik.musikonline.database.DatabaseHelper;

import java.util.ArrayList;

public class PlaylistDialog {

    private Context context;

    /**
     * Row positions in playlistView index straight into this list, so it has to stay the list the
     * adapter was built from.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Replaced on each tap with the contents of the tapped playlist, used only for the duplicate
     * check.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private AllSongsSummaryAdapter playlistAdapter;
    private SharedPreferences preferences;
    private ListView playlistView;
    DatabaseHelper database;

    public PlaylistDialog(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        database = new DatabaseHelper(this.context);
    }

    public void showAddSongDialog(final Song song) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the create dialog, this one can be dismissed with back or an outside tap.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_addplaylist);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout add = dialog.findViewById(R.id.layout_addplaylist);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on top of this dialog, which stays open behind it.
                showCreatePlaylistDialog();
            }
        });

        playlistView = dialog.findViewById(R.id.lv_playlist);
        loadPlaylists();
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any exception from the database or a null title is swallowed, leaving the dialog
                // open with no message.
                try {
                    boolean duplicate = false;
                    if (playlists != null && playlists.size() > 0) {
                        songs = database.getContents(playlists.get(i).getId());
                        for (int j = 0; j < songs.size() ; j++) {
                            // Duplicates are matched by title, ignoring case, within the tapped
                            // playlist only; e.g. "Hello" against a stored "hello" dismisses the
                            // dialog with the file_exists toast and nothing is added.
                            if (song.getTitle().equalsIgnoreCase(songs.get(j).getTitle())) {
                                dialog.dismiss();
                                Toast.makeText(context, context.getString(R.string.file_exists), Toast.LENGTH_LONG).show();
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            // The playlist id is stored through setPlaylistId before the song is
                            // saved.
                            song.setPlaylistId(playlists.get(i).getId());
                            // Dismissal follows only a successful add; an exception thrown here
                            // keeps the dialog open.
                            database.addContent(song);
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    //ignore it
                }

            }
        });
        dialog.show();
    }

    private void loadPlaylists() {
        playlists = database.getPlaylists();
        // With no playlists, no adapter is set and whatever adapter the list already had stays in
        // place.
        if (playlists != null && playlists.size() > 0) {
            playlistAdapter = new AllSongsSummaryAdapter(context, 0, playlists);
            playlistView.setAdapter(playlistAdapter);
        }
    }

    /**
     * Not cancelable, so only Cancel or a successful OK closes it.
     */
    public void showCreatePlaylistDialog() {
        final Dialog dialog;
        final EditText nameinput;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_add_item_playlist);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btnback = dialog.findViewById(R.id.btn_cancel);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        nameinput = dialog.findViewById(R.id.edt_playlist);
        View btnok = dialog.findViewById(R.id.btn_ok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty names and names holding a single quote are rejected with a toast and
                    // the dialog stays open; e.g. "Road Trip" is added while "Rock 'n' Roll" is
                    // refused.
                    if (!nameinput.getText().toString().isEmpty()) {
                        if (!nameinput.getText().toString().contains("'")) {
                            // The list is reloaded before the dialog closes so the new playlist
                            // shows in the add dialog at once.
                            database.addPlaylist(nameinput.getText().toString());
                            loadPlaylists();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "Title not contain symbol special", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Title Playlist is empty", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    //ignore it
                }
            }
        });
        dialog.show();

    }
}
