/*
 * Hosts the main screen: a navigation drawer swaps one content page at a time into the frame
 * container, chosen by the static pageIndex and currentTag pair. A bottom play bar and a
 * full-window PlayFragment overlay mirror the play service's state. The activity registers itself
 * as the service callback in onCreate and clears it in onDestroy, so song changes, progress,
 * pause, resume and timer ticks arrive here and are passed to the play bar and to whichever list
 * pages exist. Drawer picks, back presses and page callbacks all set pageIndex and currentTag
 * first and then call showCurrentFragment, which posts the replace transaction through a Handler.
 * An external file path in pendingPath and notification intents are handled on create and on each
 * new intent.
 */
package com.dorlevik.musikonline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.inject.ViewId;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.fragment.AlbumFragment;
import com.dorlevik.musikonline.fragment.HomeFragment;
import com.dorlevik.musikonline.fragment.LocalMusicFragment;
import com.dorlevik.musikonline.fragment.MostPlayFragment;
import com.dorlevik.musikonline.fragment.NewsongsFragment;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.fragment.PlaylistFragment;
import com.dorlevik.musikonline.fragment.SearchFragment;
import com.dorlevik.musikonline.fragment.SingerFragment;
import com.dorlevik.musikonline.fragment.VideoMusicFragment;
import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Song;
import com.dorlevik.musikonline.permission.PermissionConstants;
import com.dorlevik.musikonline.receiver.RemoteControlReceiver;
import com.dorlevik.musikonline.service.PlayService;
import com.dorlevik.musikonline.service.PlaybackCallback;
import com.dorlevik.musikonline.ui.ApiUrls;
import com.dorlevik.musikonline.ui.ScreenUtils;
import com.dorlevik.musikonline.ui.TimeFormat;
import com.dorlevik.musikonline.ui.ToastUtils;
import com.dorlevik.musikonline.widget.NoHideMediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity of app
 * Display main Fragment, handle events
 */

public class MainActivity extends BaseActivity implements View.OnClickListener,
		PlaybackListener, PlaybackCallback {

	/**
	 * Position of the current page in the drawer menu and in navTitles. It is static, so it
	 * outlives a recreated activity and is reset only when onCreate runs without saved state.
	 */
	public static int pageIndex = 0;
	/**
	 * Path or URI of an external audio file waiting to be played; an empty string means none.
	 * handleIntent consumes it and sets it back to empty.
	 */
	public static String pendingPath = "";
	/**
	 * Fragment tag of the page in the content frame; showCurrentFragment and the search button
	 * look it up to tell whether that page is already present.
	 */
	public static String currentTag = "home";
	/**
	 * Each page field holds the last instance createFragment built for that page and stays null
	 * until the page is first shown; onSongChanged uses the list pages to move their selection.
	 */
	private HomeFragment homeFragment;
	private VideoMusicFragment videoMusicFragment;
	private MostPlayFragment mostPlayFragment;
	private NewsongsFragment newSongsFragment;
	private SingerFragment singerFragment;
	private PlaylistFragment playlistFragment;
	private AlbumFragment albumFragment;
	private LocalMusicFragment localMusicFragment;
	private SearchFragment searchFragment;
	private NavigationView navView;
	private DrawerLayout drawerLayout;
	/**
	 * Drawer item for the sleep timer, looked up on the first tick and then cached.
	 */
	private MenuItem timerMenuItem;
	private PlayFragment playFragment;
	/**
	 * True while the PlayFragment overlay is visible; back then hides the overlay instead of
	 * changing pages.
	 */
	private Boolean playPageOpen = false;
	private NoHideMediaController mediaController;
	private String[] navTitles;
	private Handler handler;
	/**
	 * When true, back from any page other than home returns to home before the exit dialog is
	 * offered; nothing in this class sets it to false.
	 */
	private boolean backToHomeEnabled = true;
	private AudioManager audioManager;
	/**
	 * Kept so onDestroy can unregister the same component that setupMediaButton registered.
	 */
	private ComponentName mediaReceiver;


	// views
	private View headerView;
	private TextView headerName;
	private TextView headerWebsite;
	private ImageView headerBg;
	private ImageView profileImage;
	private AdView bannerAd;
	private NativeAd nativeAd;
	/**
	 * Fields marked with ViewId name the layout id they bind to; playProgress has no annotation
	 * and is found by hand in onCreate.
	 */
	@ViewId(value = R.id.fl_play_bar)
	FrameLayout playBar;
	@ViewId(value = R.id.tv_play_bar_title)
	TextView playBarTitle;
	@ViewId(value = R.id.tv_play_bar_artist)
	TextView playBarArtist;
	@ViewId(value = R.id.iv_play_bar_cover)
	ImageView playBarCover;
	@ViewId(value = R.id.iv_play_bar_play)
	ImageView playButton;
	@ViewId(value = R.id.iv_play_bar_next)
	ImageView playBarNext;
	ProgressBar playProgress;
	@ViewId(value = R.id.img_menu)
	LinearLayout menuButton;
	@ViewId(value = R.id.img_search)
	ImageView searchButton;
	@ViewId(value = R.id.txt_title_bar)
	TextView titleBar;
	@ViewId(value = R.id.layout_content)
	LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A Handler created here runs its posted tasks on the main thread, after the current call
		// returns; the fragment transactions use it.
		handler = new Handler();
		drawerLayout = findViewById(R.id.drawer_layout); //main drawer container
		navView = findViewById(R.id.nav_view); //navigator container
		// The header is child 0 of the navigation view, so its widgets are searched inside it
		// rather than in the activity layout.
		headerView = navView.getHeaderView(0);
		headerName = headerView.findViewById(R.id.name);
		headerWebsite = headerView.findViewById(R.id.website);
		headerBg = headerView.findViewById(R.id.img_header_bg);
		profileImage = headerView.findViewById(R.id.img_profile);
		playProgress = findViewById(R.id.pb_play_bar);
		// Titles are indexed by pageIndex, so their order must match the drawer menu and the page
		// numbers in createFragment.
		navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

		RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
		// Create the banner ad view
		bannerAd = new AdView(this, ApiUrls.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
		// Add the ad view to your activity layout
		adViewContainer.addView(bannerAd);
		// Request to load an ad
		bannerAd.loadAd();

		loadHeaderImage();
		applyStatusBarPadding();
		setupMediaButton();
		setupNavigation();
		initMediaController();
		setupClickListeners();

		// register callback from service
		if (getPlayService() != null) {
			getPlayService().setCallback(this);
		}

		// Only a fresh start resets to home and adds the first page; after recreation the fragment
		// manager restores the page that was shown, and the static pageIndex and currentTag still
		// describe it.
		if (savedInstanceState == null) {
			pageIndex = 0;
			currentTag = "home";
			showCurrentFragment();
		}

		// Fills the play bar from the song already held by the service, so a reopened activity
		// shows playback that is in progress.
		onSongChanged(getPlayService().getCurrentSong());
		handleIntent();
		// Only index 1 of the permission array is checked, but the whole array is requested with
		// code 1, which onRequestPermissionsResult handles.
		if (!hasPermission(PermissionConstants.permissions[1])) {
			ActivityCompat.requestPermissions(this,
					PermissionConstants.permissions, 1);
		}
	}

	/**
	 * True only when the permission is granted to this app or to a process calling into it.
	 */
	private boolean hasPermission(String permission) {
		return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void setupMediaButton() {
		audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaReceiver = new ComponentName(getPackageName(),
				RemoteControlReceiver.class.getName());
		// Routes hardware media button events to RemoteControlReceiver until onDestroy unregisters
		// it.
		audioManager.registerMediaButtonEventReceiver(mediaReceiver);
	}

	private void applyStatusBarPadding() {
		// On KitKat and later a top padding equal to the status bar height keeps the title bar
		// below the status bar; older versions get no padding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final int statusBarHeight = ScreenUtils.getStatusBarHeight();
			contentLayout.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	private void loadHeaderImage() {

		// DiskCacheStrategy.ALL keeps the fetched image on disk, so the header is downloaded only
		// when it is not already cached.
		Glide.with(this)
			.load("http://imageshack.com/a/img922/525/QHNif1.png")
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(headerBg);
		profileImage.setImageResource(R.mipmap.ic_launcher);

	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Menu check and title are updated first, even when the page already exists, so they always
	 * match pageIndex.
	 */
	private void showCurrentFragment() {
		updateMenuCheck();
		updateTitle();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				currentTag);
		if (fragment != null) {
			// fragment already shown -> only close the drawer
			drawerLayout.closeDrawers();
			return;
		}
		// Posting defers the replace until after this method returns, so closeDrawers and
		// invalidateOptionsMenu run first. commitAllowingStateLoss lets the commit go through even
		// if state was saved in between.
		Runnable showTask = new Runnable() {
			@Override
			public void run() {
				// createFragment reads pageIndex when the task runs, not when it was posted.
				Fragment fragment = createFragment();
				// if fragment do not exist -> add
				FragmentManager manager = MainActivity.this
						.getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// replace removes the page already in the frame, so only one page is attached at a
				// time; the tag lets findFragmentByTag find it next time.
				transaction.replace(R.id.frame, fragment, currentTag);
				transaction.commitAllowingStateLoss();
			}
		};
		handler.post(showTask);
		drawerLayout.closeDrawers();
		// Rebuilds the options menu, because onCreateOptionsMenu inflates a different menu
		// depending on pageIndex.
		invalidateOptionsMenu();
	}

	/**
	 * Builds a new page for pageIndex and stores it in that page's field. Pages 0, 4, 5 and 6 also
	 * get this activity as listener or callback so their actions come back here. Any index outside
	 * 0 to 7 falls back to a home page with no listener.
	 */
	private Fragment createFragment() {
		Fragment fragment;
		switch (pageIndex) {
		case 0:
			homeFragment = new HomeFragment();
			homeFragment.setListener(this);
			fragment = homeFragment;
			break;
		case 1:
			videoMusicFragment=new VideoMusicFragment();
			fragment = videoMusicFragment;
			break;
		case 2:
			mostPlayFragment = new MostPlayFragment();
			fragment = mostPlayFragment;
			break;
		case 3:
			newSongsFragment = new NewsongsFragment();
			fragment = newSongsFragment;
			break;
		case 4:
			albumFragment = new AlbumFragment();
			albumFragment.setListener(this);
			fragment = albumFragment;
			break;
		case 5:
			singerFragment = new SingerFragment();
			singerFragment.setCallback(this);
			fragment = singerFragment;
			break;

		case 6:
			playlistFragment = new PlaylistFragment();
			playlistFragment.setListener(this);
			fragment = playlistFragment;
			break;
		case 7:
			localMusicFragment = new LocalMusicFragment();
			fragment = localMusicFragment;
			break;
		default:
			homeFragment = new HomeFragment();
			fragment = homeFragment;
			break;
		}
		return fragment;
	}

	private void updateTitle() {
		titleBar.setText(navTitles[pageIndex]);
	}

	private void updateMenuCheck() {
		Menu m = navView.getMenu();
		// getItem works by position, so pageIndex 3 checks the fourth drawer item; menu order must
		// match page numbers.
		MenuItem mi = m.getItem(pageIndex);
		//check the navigation item of the current page
		mi.setChecked(true);
	}

	private void setupNavigation() {
		// Page entries set pageIndex and currentTag and then go on to showCurrentFragment. Action
		// entries (timer, rate, share, other apps) do their work, close the drawer and return
		// early without changing the page.
		navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.nav_home:
					pageIndex = 0;
					currentTag = "home";
					break;
				case R.id.nav_videomusic:
					pageIndex = 1;
					currentTag = "videomusic";
					break;
				case R.id.nav_mostplay:
					pageIndex = 2;
					currentTag = "mostplay";
					break;
				case R.id.nav_newsong:
					pageIndex = 3;
					currentTag = "newsong";
					break;
				case R.id.nav_album:
					// Album and singer entries reset the shared hasPlayList flag to false;
					// onSongsLoaded sets it to true again when a non-empty list arrives.
					ApiUrls.hasPlayList = false;
					pageIndex = 4;
					currentTag = "album";
					break;
				case R.id.nav_singer:
					ApiUrls.hasPlayList = false;
					pageIndex = 5;
					currentTag = "singer";
					break;
				case R.id.nav_playlist:
					pageIndex = 6;
					currentTag = "playlist";
					break;
				case R.id.nav_localmusic:
					pageIndex = 7;
					currentTag = "localmusic";
					break;
				case R.id.nav_settimer:
					showTimerDialog(MainActivity.this);
					drawerLayout.closeDrawers();
					return true;
				case R.id.nav_rateapp:
					String url_rate = getPackageName();
					try {
						// The market scheme opens the store app; if no activity handles it,
						// ActivityNotFoundException falls back to the store's web page for the
						// same package id.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url_rate)));
					} catch (android.content.ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url_rate)));
					}
					drawerLayout.closeDrawers();
					return true;
				case R.id.nav_share:
					String url_share = getPackageName();
					try{
						// Shares a plain-text store link for this package through the system
						// chooser; any failure is ignored and the drawer still closes.
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "The best Music Online");
						sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + url_share);
						startActivity(Intent.createChooser(sendIntent, "Share with"));
					}
					catch(Exception e){
					}
					drawerLayout.closeDrawers();
					return true;
				case R.id.nav_otherapp:
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
					} catch (android.content.ActivityNotFoundException anfe) {
					}
					drawerLayout.closeDrawers();
					return true;
				default:
					pageIndex = 0;
					break;
				}
				if (menuItem.isChecked()) {
					menuItem.setChecked(false);
				} else {
					menuItem.setChecked(true);
				}
				menuItem.setChecked(true);
				showCurrentFragment();
				return true;
			}
		});
	}

	/**
	 * Static, so it takes the context; for any context other than MainActivity it does nothing.
	 * The tapped row's index picks the same index in timer_int, so both arrays must have the same
	 * length and order.
	 */
	private static void showTimerDialog(Context context) {
		if (context instanceof MainActivity) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.menu_timer)
					.setItems(
							context.getResources().getStringArray(
									R.array.timer_text),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int[] timerValue = context.getResources()
											.getIntArray(R.array.timer_int);
									MainActivity.setSleepTimer(context,
											timerValue[which]);
								}
							}).show();
		}
	}

	/**
	 * Converts minutes to milliseconds for the service: 30 becomes 30 × 60 × 1000 = 1,800,000. A
	 * value of zero or less shows the cancel toast instead of the set toast.
	 */
	private static void setSleepTimer(Context context, int minute) {
		if (context instanceof MainActivity) {
			((MainActivity) context).getPlayService().setSleepTimer(minute * 60 * 1000);
			if (minute > 0) {
				ToastUtils.show(context.getString(R.string.timer_set,
						String.valueOf(minute)));
			} else {
				ToastUtils.show(R.string.timer_cancel);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back resolves in this order: hide the open play page, else close an open drawer, else
		// return to home from any other page (search included, told apart by currentTag), else
		// show the exit dialog.
		if (playFragment == null || !playPageOpen) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawers();
				return;
			}
			if (backToHomeEnabled) {
				if (pageIndex != 0 || !"home".equals(currentTag)) {
					pageIndex = 0;
					currentTag = "home";
					showCurrentFragment();
					return;
				}
			}
			showExitDialog();
		} else {
			hidePlayPage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only home (0) and new songs (3) inflate menu items; other pages get an empty menu, and
		// returning true still lets the menu be shown.
		if (pageIndex == 0) {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		if (pageIndex == 3) {
			getMenuInflater().inflate(R.menu.notifications, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Both actions only show a toast, and the item is still passed to the superclass.
		if (id == R.id.action_mark_all_read) {
			Toast.makeText(getApplicationContext(),
					"All notifications marked as read!", Toast.LENGTH_LONG)
					.show();
		}

		if (id == R.id.action_clear_notifications) {
			Toast.makeText(getApplicationContext(),
					"Clear all notifications!", Toast.LENGTH_LONG)
					.show();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the PlayFragment on first use over the whole window in android.R.id.content, and
	 * later only shows the same instance. With autoPlay it is marked to start playing and loads
	 * songs from ApiUrls.streamLink; without it, it shows the cover page for the current song.
	 */
	public void showPlayPage(boolean autoPlay) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// 0 as the exit animation means none; only the slide-up plays, on entry.
		transaction.setCustomAnimations(R.anim.fragment_slide_up, 0x0);
		if (playFragment == null) {
			playFragment = new PlayFragment();
			transaction.replace(android.R.id.content, playFragment);
		} else {
			transaction.show(playFragment);
		}
		// Committed before the list is requested, so the page's views exist when it arrives.
		transaction.commitAllowingStateLoss();
		if (autoPlay) {
			playFragment.pendingAutoPlay = true;
			playFragment.loadSongsFromLink(ApiUrls.streamLink);
		} else {
			playFragment.showCoverPage();
		}
		playPageOpen = true;
	}

	/**
	 * Hides rather than removes, so showPlayPage reuses the same PlayFragment. onBackPressed calls
	 * this only when playFragment is not null and the page is open.
	 */
	private void hidePlayPage() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(0x0, R.anim.fragment_slide_down);
		transaction.hide(playFragment);
		transaction.commit();
		playPageOpen = false;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_menu:
			if(!drawerLayout.isDrawerOpen(GravityCompat.START)){
				drawerLayout.openDrawer(GravityCompat.START);
			}
			else{
				drawerLayout.closeDrawers();
			}
			break;
		// Search is not a navigation entry, so its title is set directly and pageIndex keeps the
		// previous page; back tells it from home by currentTag. A new fragment is built on every
		// tap but is only used when no search fragment is present.
		case R.id.img_search:
			titleBar.setText("Search");
			currentTag = "search";
			searchFragment = new SearchFragment();
			searchFragment.setCallback(this);
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					currentTag);
			if (fragment != null) {
				// fragment already shown -> only close the drawer
				drawerLayout.closeDrawers();
				return;
			}
			Runnable showTask = new Runnable() {
				@Override
				public void run() {
					// if fragment do not exist -> add
					FragmentManager manager = MainActivity.this
							.getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out);
					transaction.replace(R.id.frame, searchFragment, currentTag);
					transaction.commitAllowingStateLoss();
				}
			};
			handler.post(showTask);
			break;
		// Tapping the play bar opens the play page without autoplay, showing the current song's
		// cover page.
		case R.id.fl_play_bar:
			showPlayPage(false);
			break;
		case R.id.iv_play_bar_play:
			togglePlay();
			break;
		case R.id.iv_play_bar_next:
			playNext();
			break;

		default:
			break;
		}

	}

	// skip to next song
	private void playNext() {
		getPlayService().playNext();
	}

	/**
	 * A pending external file takes priority over the notification extra. Both open the play page
	 * and then replace the activity intent with an empty one, so a later call does not act on it
	 * again.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (!pendingPath.equals("")) {
			//open external file
			File file;
			// create returns null for media that MediaPlayer cannot open; the duration is then 0.
			// Duration comes in milliseconds, and the probe player is released once read.
			MediaPlayer probe = MediaPlayer.create(this, Uri.parse(pendingPath));
			int duration = probe == null ? 0 : probe.getDuration();
			if (probe != null) {
				probe.release();
			}
			// The URI's path is wrapped in a File only to split off the name; the file itself is
			// not opened here.
			file = new File(Uri.parse(pendingPath).getPath());
			Song song = new Song();
			// The play bar shows the title, so the file name goes there and the full path is
			// kept in link.
			song.setTitle(file.getName());
			song.setLink(file.getPath());
			song.setArtist("");
			// Duration is stored in seconds, so 215,000 ms becomes 215; this later sets the play
			// bar maximum, whose progress onProgressChanged also fills in seconds.
			song.setDuration(duration/1000);
			song.setLyricLink("");
			song.setCover(
					BitmapFactory.decodeResource(getResources(),R.drawable.play_page_default_bg));
			// The service starts the song, and the play page opens without autoplay so it shows
			// this song instead of loading the stream list.
			getPlayService().playSong(song);
			showPlayPage(false);
			setIntent(new Intent());
			// Handled once, so a later intent such as a notification tap doesn't play it again.
			pendingPath = "";
		} else {
			// With no pending path, only an intent carrying the from_notification extra opens the
			// play page; any other intent is left as it is.
			if (intent.hasExtra("from_notification")) {
				showPlayPage(false);
				setIntent(new Intent());
			}
		}
	}

	/**
	 * All five views go to onClick, which tells them apart by view id.
	 */
	private void setupClickListeners() {
		playButton.setOnClickListener(this);
		playBar.setOnClickListener(this);
		playBarNext.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}


	private void togglePlay() {

		// The permission request is only started, not awaited, and playPause runs regardless.
		if (!hasPermission(PermissionConstants.permissions[1])) {
			ActivityCompat.requestPermissions(this,
					PermissionConstants.permissions, 1);
		}
		getPlayService().playPause();
		// The button state is read back from the service after the toggle instead of being
		// inverted locally.
		boolean isPlaying = getPlayService().isPlaying();
		if (isPlaying) {
			playButton.setSelected(true);
		} else {
			playButton.setSelected(false);

		}
	}

	private void initMediaController() {
		mediaController = new NoHideMediaController(this);
	}



	@Override
	protected void onDestroy() {
		//disable media button
		if (mediaReceiver != null) {
			audioManager.unregisterMediaButtonEventReceiver(mediaReceiver);
		}
		// Clearing the callback stops the service from calling into this activity after it is
		// destroyed.
		PlayService service = AppManager.getPlayService();
		if (service != null) {
			service.setCallback(null);
		}

		// stop the foreground service when paused
		try{
			// Only a paused service gets the stopforeground action. Any exception is dropped, so
			// super.onDestroy still runs.
			if (service != null) {
				if(service.isPaused()) {
					Log.d("ClearFromRecentService", "co ma");
					Intent intentnotifi = new Intent(MainActivity.this, PlayService.class);
					intentnotifi.setAction("com.dorlevik.musiconline.action.stopforeground");
					startService(intentnotifi);
				}
			}
		}
		catch(Exception e){
		}


		super.onDestroy();
	}

	@Override
	public void onProgressChanged(int progress) {
		// Progress arrives in milliseconds and the play bar counts seconds, so 95,400 ms sets 95.
		// The play page gets the raw milliseconds, and only once it reports ready.
		int currentTime = progress / 1000;
		playProgress.setProgress(currentTime);
		// if play page is visible
		if (playFragment != null && playFragment.getReady()) {
			// update seekbar on cover page and progress on timer view
			playFragment.updateProgress(progress);
		}
	}

	// handling intent when app is running
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first because handleIntent reads getIntent.
		setIntent(intent);
		handleIntent();
	}

	@Override
	public void onSongChanged(Song song) {
		// A null song changes nothing. Otherwise the play bar and every page that exists get the
		// service's current position, and the button shows playing while the service is still
		// preparing.
		if (song != null) {
			playBarTitle.setText(song.getTitle());
			playBarArtist.setText(song.getArtist());
			Glide
				.with(this)
				.load(song.getImageLink())
				.placeholder(R.drawable.default_artist)
				.into(playBarCover);
			if (getPlayService().isPlaying() || getPlayService().isPreparing()) {
				playButton.setSelected(true);
			} else {
				playButton.setSelected(false);
			}
			if (mostPlayFragment != null) {
				mostPlayFragment.selectPosition(getPlayService().getPosition());
			}
			if (newSongsFragment != null) {
				newSongsFragment.selectPosition(getPlayService().getPosition());
			}
			if (localMusicFragment != null) {
				localMusicFragment.updateSelected(getPlayService().getPosition());
			}
			if (playFragment != null && playFragment.getReady()) {
				playFragment.onSongChanged(song);
			}
			if (homeFragment != null && homeFragment.getReady()){
				homeFragment.updateSelected(getPlayService().getPosition());
			}
			// The maximum is the duration in seconds, matching what onProgressChanged sets;
			// progress restarts at 0 for the new song.
			playProgress.setMax(song.getDuration());
			playProgress.setProgress(0);
		}
	}

	@Override
	public void onPaused() {
		// Only the button's selected state changes here; the play page is told only once it
		// reports ready.
		playButton.setSelected(false);
		if (playFragment != null && playFragment.getReady()) {
			playFragment.showPaused();
		}
	}

	@Override
	public void onResumed() {
		playButton.setSelected(true);
		if (playFragment != null && playFragment.getReady()) {
			playFragment.showPlaying();
		}
	}

	@Override
	public void onTimerTick(long timeLeft) {
		if (timerMenuItem == null) {
			timerMenuItem = navView.getMenu().findItem(R.id.nav_settimer);
		}
		String title = getString(R.string.menu_timer);
		// A time left of zero keeps the plain title. Otherwise TimeFormat formats the time left
		// with the title plus a (mm:ss) pattern.
		if (timeLeft != 0) {
			title = TimeFormat.format(title + "(mm:ss)", timeLeft);
		}
		timerMenuItem.setTitle(title);
	}

	@Override
	public void onShowPlayPage(boolean autoPlay) {
		// Only true opens the play page, with autoPlay; false leaves the UI as it
		// is.
		if (autoPlay) {
			showPlayPage(autoPlay);
		}
	}

	@Override
	public void onShowAlbums(boolean isSelect) {
		// Pages call these with true to jump to the album, singer or most-played page by the same
		// path as the drawer; false does nothing.
		if (isSelect) {
			pageIndex = 4;
			currentTag = "album";
			showCurrentFragment();
		}
	}

	@Override
	public void onShowSingers(boolean isSelect) {
		if (isSelect) {
			pageIndex = 5;
			currentTag = "singer";
			showCurrentFragment();
		}
	}

	@Override
	public void onShowMostPlayed(boolean isSelect) {
		if (isSelect) {
			pageIndex = 2; // mostplay
			currentTag = "mostplay";
			showCurrentFragment();
		}
	}

	@Override
	public void onSongsLoaded(ArrayList<Song> songs) {
		// A non-empty list opens the play page like showPlayPage but passes the songs straight in,
		// sets hasPlayList to true and marks autoplay; a null or empty list does nothing.
		if (songs != null && songs.size() > 0) {
			ApiUrls.hasPlayList = true;
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(R.anim.fragment_slide_up, 0x0);
			if (playFragment == null) {
				playFragment = new PlayFragment();
				transaction.replace(android.R.id.content, playFragment);
			} else {
				transaction.show(playFragment);
			}
			transaction.commit();
			playFragment.pendingAutoPlay = true;
			playFragment.setSongs(songs);
			playPageOpen = true;
		}
	}

	public void showExitDialog(){
		// Builds a full-width, centred dialog with a native ad slot, a rate link and an OK button;
		// setCancelable lets back or an outside tap dismiss it and keep the app open.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.exit_app));
		dialog.setContentView(R.layout.layout_exitapp);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout nativeAdLayout = dialog.findViewById(R.id.mainContainer);
		// The ad loads asynchronously and is added to mainContainer only when it arrives, so the
		// dialog is shown without waiting for it.
		loadNativeAd(nativeAdLayout);
		TextView rateBtn = dialog.findViewById(R.id.txt_rateapp);
		TextView okBtn = dialog.findViewById(R.id.btn_ok);

		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK sends the stopforeground action to PlayService and then finishes the
				// activity.
				Intent intentnotifi = new Intent(MainActivity.this, PlayService.class);
				intentnotifi.setAction("com.dorlevik.musiconline.action.stopforeground");
				startService(intentnotifi);
				finish();
			}
		});

		dialog.show();
	}


	/**
	 * Only the first result is checked. A page's own request goes on to that page; for this
	 * activity's, a grant needs no action here and a denial just shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.no_permission), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		}
	}

	private void loadNativeAd(final LinearLayout nativeAdLayout) {
		// The container is filled only on a successful load; errors and clicks are ignored,
		// leaving it empty.
		nativeAd = new NativeAd(this, ApiUrls.nativeAdPlacementId);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {

			}
			@Override
			public void onAdLoaded(Ad ad) {
				// Inflate Native Ad into Container
				inflateAd(nativeAd,nativeAdLayout);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}
		});
		// Request an ad
		nativeAd.loadAd();
	}
	// Render the Native Ad
	private void inflateAd(NativeAd nativeAd, LinearLayout nativeAdLayout) {
		// Inflated with attachToRoot false so layout params come from nativeAdLayout, then added
		// by hand.
		LinearLayout adView = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.native_ad_layout, nativeAdLayout, false);
		nativeAdLayout.addView(adView);

		// Create native UI using the ad metadata.
		ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);

		Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

		// Download and display the ad icon.
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

		// Download and display the cover image.
		nativeAdMedia.setNativeAd(nativeAd);
		// Add the AdChoices icon
		LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
		adChoicesContainer.addView(adChoicesView);

		// Add the clickable elements to a list.
		List<View> clickableViews = new ArrayList<>();
		// Only the title and the call-to-action button respond to clicks, though the whole
		// container is registered with the ad.
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the native ad view and clickable views with the native ad
		// instance, which will automatically add the appropriate click listeners.
		nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);
	}
}
