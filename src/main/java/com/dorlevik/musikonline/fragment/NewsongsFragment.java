/*
 * Shows a paged list of new songs from ApiUrls.newSongsUrl and gives the growing list to the play
 * service as its playlist. onCreateView binds views via loadData, resets the list and page, and
 * starts loadSongs; when that task ends it builds the adapter and calls initListeners. A load-more
 * raises page and runs loadMoreSongs, which appends into the list the adapter and play service
 * share. Clicking a row runs playSong, which may download the file before playing, and loadCover
 * fills in the Song's cover.
 */
package com.dorlevik.musikonline.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.costum.android.widget.LoadMoreListView;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.PlaylistSongAdapter;
import com.dorlevik.musikonline.application.MusicApplication;
import com.dorlevik.musikonline.callback.ResultCallback;
import com.dorlevik.musikonline.callback.Downloader;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.ui.FileUtils;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.songlist.NewSongsTask;
import com.dorlevik.musikonline.ui.SongOptionsDialog;

import java.io.File;
import java.util.ArrayList;

public class NewsongsFragment extends BaseFragment implements SongSelectListener {
	/**
	 * Static, so it is shared across instances of this fragment and replaced on each non-empty
	 * first load.
	 */
	public static PlaylistSongAdapter adapter;

	/**
	 * Page of the last request; the bare URL serves the first page, so the first load-more
	 * requests "?page=2".
	 */
	private int page = 1;
	private LinearLayout loadingLayout;
	private LoadMoreListView listView;
	private View rootView;
	private ProgressDialog progressDialog;
	private MediaPlayer mediaPlayer;
	/**
	 * Shared by reference with the adapter and play service, so appends here reach both.
	 */
	private ArrayList<Song> songs = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mostplay, container, false);
		// Must precede loadSongs, since onPreExecute shows loadingLayout, which loadData finds.
		loadData();
		// A recreated view starts again from the first page, in a new list.
		songs = new ArrayList<>();
		page = 1;
		loadSongs(ApiUrls.newSongsUrl);
		try {
			// A tracking failure is only reported and never keeps the view from being returned.
			MusicApplication.getInstance().trackScreen("New Songs");
		} catch (Exception e) {
			MusicApplication.getInstance().trackException(e);
		}
		return rootView;
	}

	private void loadSongs(String url) {
		Log.d("test_link", url);
		NewSongsTask task = new NewSongsTask(getActivity()) {
			@Override
			protected void onPostExecute(Object o) {
				// Passes the task result to onNewSongsLoaded; the cast expects a song list or
				// null.
				onNewSongsLoaded((ArrayList<Song>) o);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onNewSongsLoaded(ArrayList<Song> songs) {
				super.onNewSongsLoaded(songs);
				loadingLayout.setVisibility(View.GONE);
				// With a null or empty result no adapter is made and the load-more state is reset.
				if (songs != null && songs.size() > 0) {
					NewsongsFragment.this.songs.addAll(songs);
					// Built over the fragment's list, so later pages appear once
					// notifyDataSetChanged runs.
					adapter = new PlaylistSongAdapter(getActivity(), NewsongsFragment.this.songs);
					adapter.selectedPosition = -1;
					listView.setAdapter(adapter);
					getPlayService().setPlaylist(NewsongsFragment.this.songs);
				} else {
					listView.onLoadMoreComplete();
				}
				// Listeners are attached only after the first load, even if it found nothing.
				initListeners();
			}
		};
		task.execute(url);
	}

	private void loadMoreSongs(String url) {
		Log.d("test_link", url);
		NewSongsTask task = new NewSongsTask(getActivity()) {
			@Override
			protected void onPostExecute(Object o) {
				onNewSongsLoaded((ArrayList<Song>) o);
			}

			@Override
			protected void onNewSongsLoaded(ArrayList<Song> songs) {
				super.onNewSongsLoaded(songs);
				// An empty page still leaves page raised, so the next load-more asks for the
				// number after it.
				if (songs != null && songs.size() > 0) {
					NewsongsFragment.this.songs.addAll(songs);
					// Needs the adapter from a non-empty first load.
					adapter.notifyDataSetChanged();
					// Re-sets the same, longer list so click positions keep matching the playlist.
					getPlayService().setPlaylist(NewsongsFragment.this.songs);
					listView.onLoadMoreComplete();
				} else {
					listView.onLoadMoreComplete();
				}
			}
		};
		task.execute(url);
	}

	public void playSong(final Song song, final int position) {
		String path = FileUtils.getFileName(song.getArtist(), song.getTitle());
		// Play right away when the file is already stored or there is nothing to download
		if (new File(FileUtils.getMusicDir() + path).exists() || TextUtils.isEmpty(song.getLyricLink())) {
			loadCover(song.getImageLink(), song);
			// Set before playSong so the service knows the song's index in the playlist.
			getPlayService().setPosition(position);
			getPlayService().playSong(song);
			return;
		}
		// The lyric link is passed as the download source. Success and failure both go on to play, so a
		// failed download still selects the song.
		Downloader.downloadFile(song.getLyricLink(), FileUtils.getMusicDir(), path, new ResultCallback<File>() {
			@Override
			public void onSuccess(File file) {
				loadCover(song.getImageLink(), song);
				getPlayService().setPosition(position);
				getPlayService().playSong(song);
			}

			@Override
			public void onFailure(Exception e) {
				loadCover(song.getImageLink(), song);
				getPlayService().setPosition(position);
				getPlayService().playSong(song);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * The song's image link is used as the cover URL. On failure the cover stays unchanged.
	 */
	private void loadCover(String url, final Song song) {
		// The bitmap goes onto the Song object; playback does not wait for it.
		Downloader.loadBitmap(url, new ResultCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				song.setCover(bitmap);
			}

			@Override
			public void onFailure(Exception e) {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void loadData() {
		loadingLayout = rootView.findViewById(R.id.ll_loading);
		// Uses the same layout and list view id as MostPlayFragment.
		listView = rootView.findViewById(R.id.lv_mostplay);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes songs directly, since the adapter shows that same
				// list.
				playSong(songs.get(position), position);
				adapter.selectedPosition = position;
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page rises before the request is built.
				page = page + 1;
				loadMoreSongs(ApiUrls.newSongsUrl + "?page=" + page);
			}
		});
		if (adapter != null) {
			// Row actions such as the more button call back into this fragment through
			// SongSelectListener.
			adapter.setItemClickListener(this);
		}
	}

	/**
	 * Highlights a row and redraws; requires an adapter from a non-empty first load.
	 */
	public void selectPosition(int position) {
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onMoreClicked(int position) {
		// Negative positions are ignored.
		if (position >= 0) {
			SongOptionsDialog dialog = new SongOptionsDialog(getActivity());
			dialog.showMoreOptions(songs.get(position));
		}
	}

	@Override
	public void onSongDeleted(Song song) {

	}
}
