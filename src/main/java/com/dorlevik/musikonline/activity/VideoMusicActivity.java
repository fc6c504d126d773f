/*
 * Screen that lists a channel's videos from VideoSearchTask, one page at a time. onCreate injects
 * the annotated views, prepares an empty list with the loading layout showing, then runs a first
 * search for ApiUrls.channelId. That result fills videoItems and creates the VideoGridAdapter.
 * loadMore then gives the adapter a listener that requests the next page with the token in
 * ApiUrls.nextPageToken and appends it to the same list. onResume and onPause switch the static
 * ApiUrls.videoMode flag on and off.
 */
package com.dorlevik.musikonline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.adapter.VideoGridAdapter;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.listeners.DoneListener;
import com.dorlevik.musikonline.model.TrackMeta;
import com.dorlevik.musikonline.songlist.VideoSearchTask;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

public class VideoMusicActivity extends Activity {

	@ViewId(value = R.id.lv_album)
	RecyclerView recyclerView;

	@ViewId(value = R.id.ll_loading)
	LinearLayout loadingLayout;
	@ViewId(value = R.id.img_menu)
	ImageView menuButton;
	@ViewId(value = R.id.txt_title_bar)
	TextView titleText;

	/**
	 * Backing list handed to the adapter. It is created once in initViews, and later pages and
	 * loading placeholders are added to and removed from it.
	 */
	private ArrayList<TrackMeta> videoItems;
	VideoGridAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_videomusic);
		ViewInjector.inject(this);
		initViews();
		loadVideos();
	}

	private void loadVideos() {
		new VideoSearchTask(this) {

			@Override
			protected void onPostExecute(Object o) {
				// The task returns an untyped result, which is cast here to a TrackMeta list.
				ArrayList<TrackMeta> info = (ArrayList<TrackMeta>) o;
				showVideos(info);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			protected void showVideos(ArrayList<TrackMeta> info) {
				super.onPostExecute(info);
				loadingLayout.setVisibility(View.GONE);
				// With a null or empty first result no adapter is created and loadMore is never
				// called, so no paging listener exists.
				if (info != null && info.size() > 0) {
					videoItems.addAll(info);
					adapter = new VideoGridAdapter(VideoMusicActivity.this, videoItems, recyclerView);
					recyclerView.setAdapter(adapter);

					// Registers the next-page listener with the same query as the first page.
					// onDone adds the current page token to it for each request.
					loadMore(getString(R.string.youtube_api_root) + "search?part=snippet&fields=items(id%2FvideoId%2Csnippet(thumbnails%2Fdefault%2Furl%2Ctitle))%2CnextPageToken&key=YOUR_API_KEY&order=date&maxResults=10&channelId=" + ApiUrls.channelId);
				}
			}
		}.execute(getString(R.string.youtube_api_root) + "search?part=snippet&fields=items(id%2FvideoId%2Csnippet(thumbnails%2Fdefault%2Furl%2Ctitle))%2CnextPageToken&key=YOUR_API_KEY&order=date&maxResults=10&channelId=" + ApiUrls.channelId);
	}

	private void loadMore(final String api) {
		adapter.setLoadMoreListener(new DoneListener() {


			@Override
			public void onDone() {
				// After the last page there is no token and nothing further to ask for.
				if (ApiUrls.nextPageToken.isEmpty()) {
					return;
				}
				// A null placeholder shows the loading footer until the page arrives.
				videoItems.add(null);
				adapter.notifyItemInserted(videoItems.size() - 1);
				new VideoSearchTask(VideoMusicActivity.this) {

					@Override
					protected void onPostExecute(Object o) {
						ArrayList<TrackMeta> info = (ArrayList<TrackMeta>) o;
						appendVideos(info);
					}

					protected void appendVideos(ArrayList<TrackMeta> info) {
						super.onPostExecute(info);
						// Drops the null placeholder added in onDone before the new items are
						// appended. With 10 items plus the placeholder, the size goes from 11 to
						// 10, and position 10 is the one reported as removed.
						videoItems.remove(videoItems.size() - 1);
						adapter.notifyItemRemoved(videoItems.size());
						if (info != null && info.size() > 0) {
							videoItems.addAll(info);
							adapter.notifyDataSetChanged();
							// resetLoading runs whether or not the page had items, so the
							// adapter's loading state is cleared even after an empty page.
							adapter.resetLoading();
						} else {
							adapter.resetLoading();
						}
					}
				}.execute(api + "&pageToken=" + ApiUrls.nextPageToken);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Global flag: video taps open the player while this screen is in front.
		ApiUrls.videoMode = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApiUrls.videoMode = false;
	}

	private void initViews() {
		videoItems = new ArrayList<TrackMeta>();
		// The loading layout shows from the start, and only the first page's result hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		titleText.setText(getString(R.string.nav_videomusic));
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu button acts as back here and closes the screen.
				finish();
			}
		});
	}
}
