/*
 * Builds the option dialogs shown for a song. showMoreOptions offers add-to-playlist, share and a
 * download notice. showExtendedOptions reuses the same layout and relabels its three entries as
 * set-ringtone, delete and details. showPlaylistOptions lists share, the download notice and
 * removal from a playlist. Each custom dialog also requests a native ad into its container, and a
 * file deletion is reported through the listener set with setListener, which may be left unset.
 */
package com.dorlevik.musikonline.ui;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.database.DatabaseHelper;
import com.dorlevik.musikonline.fragment.PlayFragment;
import com.dorlevik.musikonline.fragment.PlaylistFragment;
import com.dorlevik.musikonline.listeners.SongSelectListener;
import com.dorlevik.musikonline.model.PlaylistDialog;
import com.dorlevik.musikonline.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds option dialogs for one song. Song.getTitle() is shown as its name, and getLink() is used
 * as its file path or link.
 */
public class SongOptionsDialog {

	/**
	 * Used only by the playlist dialog, to remove entries by title.
	 */
	private DatabaseHelper database;
	public Context context;
	private SongSelectListener listener;
	/**
	 * Holds the most recently requested ad; the load callback reads this field.
	 */
	private NativeAd nativeAd;

	public SongOptionsDialog(
			Context context) {
		this.context = context;
		database = new DatabaseHelper(context);
	}

	public void setListener(SongSelectListener listener) {
		this.listener = listener;
	}

	public void showMoreOptions(final Song song) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.layout_option_more);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// Full width with content height; FILL_PARENT is the older name for MATCH_PARENT.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout mainAdsContainer = dialog
				.findViewById(R.id.mainContainer);
		loadNativeAd(mainAdsContainer);
		
		TextView mTitleTv = dialog.findViewById(R.id.txt_title_more);
		mTitleTv.setText(song.getTitle());
		TextView mPlaylistTv = dialog.findViewById(R.id.txt_addplaylist);
		mPlaylistTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlaylistDialog playlistDialog = new PlaylistDialog(context);
				playlistDialog.showAddSongDialog(song);
				dialog.dismiss();
			}
		});

		TextView mShareTv = dialog.findViewById(R.id.txt_share);
		mShareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
					// The shared text is the song link prefixed with a space. A failure to start
					// the chooser is swallowed, and the dialog still closes.
					intent.putExtra(Intent.EXTRA_TEXT,
							" "+song.getLink());
					context.startActivity(Intent.createChooser(intent, "Share with"));
				} catch (Exception e) {
				}

				dialog.dismiss();
			}
		});

		TextView mDownloadTv = dialog.findViewById(R.id.txt_download);
		mDownloadTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only shows an informational dialog; nothing is downloaded here.
				showDownloadDialog();
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	public void showExtendedOptions(final Song song) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.layout_option_more);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout mainAdsContainer = dialog
				.findViewById(R.id.mainContainer);
		loadNativeAd(mainAdsContainer);
		TextView mTitleTv = dialog.findViewById(R.id.txt_title_more);
		mTitleTv.setText(song.getTitle());

		// The view ids keep their add-playlist, share and download names but carry the ringtone,
		// delete and details actions here, so layout changes affect both dialogs.
		TextView mAddPlaylistTv = dialog.findViewById(R.id.txt_addplaylist);
		mAddPlaylistTv.setText(context.getString(R.string.setringtone));
		mAddPlaylistTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setAsRingtone(song);

				dialog.dismiss();
			}
		});

		TextView mDeleteTv = dialog.findViewById(R.id.txt_share);
		mDeleteTv.setText(context.getString(R.string.delete));
		mDeleteTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a confirmation dialog, while this options dialog closes straight away.
				deleteSong(song);
				dialog.dismiss();
			}
		});

		TextView mDetailsTv = dialog.findViewById(R.id.txt_download);
		mDetailsTv.setText(context.getString(R.string.details));
		mDetailsTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetails(song);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showDetails(Song song) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(song.getTitle());

		StringBuilder details = new StringBuilder();
		details.append("Singer：").append(song.getArtist()).append("\n\n");
		// Duration is stored in seconds and the formatter takes milliseconds, so 245 becomes
		// 245000 and prints as 04:05.
		details.append("Duration：").append(TimeFormat.format(
				"mm:ss", song.getDuration() * 1000)).append("\n\n");
		details.append("File name：").append(song.getTitle())
				.append("\n\n");
		// If the link has no directory part, getParent() returns null and "null" is
		// appended.
		details.append("File path：").append(new File(song.getLink())
				.getParent());
		builder.setMessage(details.toString());
		builder.show();
	}

	private void setAsRingtone(Song song) {
		// From Android 6.0, writing the ringtone setting needs a special grant. Without it, the
		// user is sent to the system settings page for this app and must choose the option again
		// afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {

			// request to allow write settings
			ToastUtils.show(context.getString(R.string.permission_ringtone));
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			this.context.startActivity(intent);

		} else {
			// already allowed to write settings
			applyRingtone(song);
		}
	}

	private void applyRingtone(Song song) {
		// Looks up the MediaStore row whose DATA column equals the link. With no match
		// nothing changes and no toast is shown.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(song.getLink());
		Cursor cursor = this.context.getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { song.getLink() }, null);

		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// Column 0 is read as the row id, parsed as a long and appended to the content URI
				// to form the ringtone URI.
				String _id = cursor.getString(0);
				ContentValues values = new ContentValues();
				// Marks the file as music and ringtone, and clears the alarm, notification and
				// podcast flags.
				values.put(MediaStore.Audio.Media.IS_MUSIC, true);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_PODCAST, false);
				this.context.getContentResolver().update(uri, values,
						MediaStore.MediaColumns.DATA + "=?", new String[] { song.getLink() });

				Uri newUri = ContentUris.withAppendedId(uri,
						Long.valueOf(_id));

				RingtoneManager.setActualDefaultRingtoneUri(this.context,
						RingtoneManager.TYPE_RINGTONE, newUri);
				ToastUtils.show(context.getString(R.string.setringtone_success));
			}
			// The cursor is closed on both the match and the no-match paths.
			cursor.close();
		}
	}

	private void deleteSong(final Song song) {
		// Nothing is deleted until the positive button is pressed; Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String nameString = song.getTitle();
		builder.setMessage(context.getString(R.string.delete) + " " +
				nameString);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The link is treated as a local file path; delete returns false for a
						// remote link or a missing file, and then nothing else happens.
						File file = new File(song.getLink());
						// The player's list, the scanner broadcast and the listener change only when
						// the file is actually deleted.
						if (file.delete()) {
							// The song is dropped from the play service's playlist, and a scan
							// request for its file URI is broadcast so the media store can
							// register the removal.
							AppManager.getPlayService().getPlaylist().remove(song);
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + song.getLink()));
							context.sendBroadcast(intent);
							if (listener != null) {
								Log.d("test_delete","Delete fsssss");
								listener.onSongDeleted(song);
								new MediaRefresher(
										context, file);
							}
						}
					}
				});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	public void showPlaylistOptions(final ArrayList<Song> songs,
			final int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// position must be a valid index into songs, or get throws before the dialog is shown.
		alert.setTitle(songs.get(position).getTitle());
		alert.setItems(R.array.playlist_dialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Item indices follow the order of R.array.playlist_dialog: 0 shares, 1
						// shows the download notice and 2 removes the entry.
						switch (whichButton) {
						case 0: {
							try {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT,
										songs.get(position).getTitle());
								intent.putExtra(Intent.EXTRA_TEXT,
										" "+songs.get(position).getLink());
								context.startActivity(Intent.createChooser(intent, "Share with"));
							} catch (Exception e) {
							}
						}
							break;
						case 1: {
							showDownloadDialog();
						}
						break;
						case 2: {
							
							try {
								// The database row is removed by title, then the in-memory list
								// entry at the same position, and then any existing adapters are
								// refreshed. Exceptions are swallowed, so a failure part-way
								// leaves the earlier steps done.
								database.deleteContentByTitle(songs
										.get(position).getTitle());
								songs.remove(position);
								if (PlayFragment.songAdapter != null) {
									PlayFragment.songAdapter
											.notifyDataSetChanged();
								}

								if (PlaylistFragment.playlists != null) {
									PlaylistFragment.playlistAdapter
											.notifyDataSetChanged();
								}

							} catch (Exception e) {
							}
							break;
						}
						}
					}
				});

		alert.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Download");
		builder.setMessage(
				context.getString(R.string.message_download))
				.setIcon(R.mipmap.ic_launcher)
				.setCancelable(true)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel is the only button; the dialog can also be dismissed with
								// the back key.
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadNativeAd(final LinearLayout container) {
		// The listener is attached before loadAd, so the load result reaches it.
		nativeAd = new NativeAd(context, ApiUrls.nativeAdId);

		// On error nothing is added, so the container stays empty.
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Create native UI using the ad metadata.
				LayoutInflater inflaterCover = LayoutInflater.from(context);
				// The view is inflated against the container for its layout params but added
				// explicitly, hence attachToRoot is false.
				LinearLayout adView = (LinearLayout) inflaterCover.inflate(R.layout.native_ad_layout, container, false);
				container.addView(adView);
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
				AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);

				// Register the Title and CTA button to listen for clicks.
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				// The whole container is registered for the ad, but only the title and the
				// call-to-action button take clicks.
				nativeAd.registerViewForInteraction(container, clickableViews);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});

		// Request an ad
		nativeAd.loadAd();
	}

}
