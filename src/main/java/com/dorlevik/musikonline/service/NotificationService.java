/*
 * Runs a foreground notification with custom compact and expanded layouts showing a track title,
 * an artist and a downloaded cover. onStartCommand copies those three values from the Intent's
 * extras into fields. The start action then builds the notification on a background thread, and
 * the stop action removes it and stops the service. The notification's previous, play, next and
 * close buttons all send actions back to this same service.
 */
package com.dorlevik.musikonline.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.RemoteViews;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends Service {
    /**
     * Holds the last notification passed to startForeground.
     */
    Notification notification;
    /**
     * The three fields are written by onStartCommand and read by showNotification on a background
     * thread.
     */
    private String title = "";
    private String singer = "";
    private String linkImage = "";
    private final String TAG = "NotificationService";

    public NotificationService() {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The action is checked before anything else, so an intent without one changes no fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // Every action overwrites these fields. The button intents built below carry no extras, so
        // pressing one sets all three to null.
        title = intent.getStringExtra("title");
        singer = intent.getStringExtra("singer");
        linkImage = intent.getStringExtra("link_image");

        if (intent.getAction().equals("com.dorlevik.musiconline.action.startforeground")) {
            // showNotification downloads the cover, so it runs off the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    showNotification();
                }
            });
        } else if (intent.getAction().equals("com.dorlevik.musiconline.action.prev")) {

        } else if (intent.getAction().equals("com.dorlevik.musiconline.action.play")) {

        } else if (intent.getAction().equals("com.dorlevik.musiconline.action.next")) {

        } else if (intent.getAction().equals(
                "com.dorlevik.musiconline.action.stopforeground")) {
            // The close button sends this action, which removes the notification and ends the
            // service.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }


    /**
     * Builds the compact and expanded views with the same click targets, text and cover, then
     * makes the service foreground. It must run off the main thread because loadBitmap blocks on
     * the network.
     */
    private void showNotification() {

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews bigRemoteView = new RemoteViews(
                getPackageName(), R.layout.status_bar_expanded);

        remoteViews.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        // The cover is downloaded once for each view, so each showNotification makes two requests.
        remoteViews.setImageViewBitmap(R.id.status_bar_icon, loadBitmap(linkImage));
        // The compact view hides its album-art slot and shows the cover in the icon slot instead.
        remoteViews.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        bigRemoteView.setImageViewBitmap(R.id.status_bar_album_art, loadBitmap(linkImage));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.dorlevik.musiconline.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All PendingIntents here use request code 0 and flags 0. They differ only by target or
        // action, so each one stays distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction("com.dorlevik.musiconline.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction("com.dorlevik.musiconline.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction("com.dorlevik.musiconline.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction("com.dorlevik.musiconline.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        // The play button is always drawn as pause, because the notification is only built on the
        // start action.
        remoteViews.setImageViewResource(R.id.status_bar_play,
                R.drawable.apollo_holo_dark_pause);
        bigRemoteView.setImageViewResource(R.id.status_bar_play,
                R.drawable.apollo_holo_dark_pause);


        remoteViews.setTextViewText(R.id.status_bar_track_name, title);
        bigRemoteView.setTextViewText(R.id.status_bar_track_name, title);

        remoteViews.setTextViewText(R.id.status_bar_artist_name, singer);
        bigRemoteView.setTextViewText(R.id.status_bar_artist_name, singer);

        // A single space fills the expanded view's album line.
        bigRemoteView.setTextViewText(R.id.status_bar_album_name, " ");

        // The builder is used only for an empty Notification; its views, icon, intent and flags
        // are then set directly on the fields.
        notification = new Notification.Builder(this).build();
        notification.contentView = remoteViews;
        notification.bigContentView = bigRemoteView;
        // Assignment replaces any flags the builder set, leaving only the ongoing flag, so the
        // user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT ;
        notification.icon = R.mipmap.ic_launcher;
        notification.contentIntent = pendingIntent;

        startForeground(101, notification);
    }

    // Bitmap for notification drawer
    private static Bitmap loadBitmap(String src) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Allow the network download below on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Bitmap bitmap = null;

        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
