/*
 * Shows the playback notification for the song PlayService reports, and relays the notification's
 * previous, play and next buttons back to PlayService through AppManager. Each request arrives as
 * an Intent action to onStartCommand. The start action posts a foreground notification with a
 * pause button. The pause action swaps it for an ordinary notification with a play button. The
 * destroy and stop actions remove it and stop the service. Both builders download the cover
 * through loadBitmap on a background thread, and both use id 101, which PlayService also cancels
 * on release.
 */
package com.dorlevik.musikonline.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.activity.MainActivity;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.model.Song;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ForegroundService extends Service {

    /**
     * Set in onCreate and used to post the paused notification without making the service
     * foreground.
     */
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception thrown while handling an action is caught and dropped, so the service
        // still returns START_STICKY. A restart with a null intent makes getAction throw, and it
        // ends here too.
        try {

            if (intent.getAction().equals("com.dorlevik.musiconline.action.startforeground")) {
                Log.i("ForegroundService", "Received Start Foreground Intent ");

                // loadBitmap downloads the cover, so the notification is built and posted off the
                // main thread, in the order the actions came.
                final Song song = AppManager.getPlayService().getCurrentSong();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Notification notification = buildPlayingNotification(song);

                        // Id 101 is shared with the paused notification and with the cancel in
                        // PlayService.release, so each one replaces or removes the other.
                        startForeground(101, notification);
                    }
                });
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.prev")) {
                // The three button actions only forward to PlayService, which then sends this
                // service a new start or pause action to redraw the notification.
                AppManager.getPlayService().playPrevious();
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.play")) {
                AppManager.getPlayService().playPause();
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.next")) {
                AppManager.getPlayService().playNext();
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.pause")) {
                // This drops foreground state and the playing notification at once; the queued
                // task then posts the paused one.
                stopForeground(true);
                if (AppManager.getPlayService() != null) {
                    final Song song = AppManager.getPlayService().getCurrentSong();
                    // Queued after any playing notification still being built, which it replaces.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // This runs after any earlier queued start task, which may have called
                            // startForeground again since the first stop.
                            stopForeground(true);
                            // notify rather than startForeground leaves the service in the
                            // background while paused, with the notification still shown.
                            notificationManager.notify(101, buildPausedNotification(song));
                        }
                    });
                }
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.destroy")) {
                // Destroy and stopforeground are handled the same way: the notification is removed
                // and the service stops itself.
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals("com.dorlevik.musiconline.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {

        }

        return START_STICKY;
    }

    /**
     * The content intent reopens MainActivity with a from_notification extra. FLAG_UPDATE_CURRENT
     * refreshes the extras of an existing PendingIntent with request code 101.
     */
    private Notification buildPlayingNotification(Song song) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("from_notification", true);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(this, ForegroundService.class);
        previousIntent.setAction("com.dorlevik.musiconline.action.prev");
        // The three service PendingIntents share request code 101 but differ in action, so each is
        // a separate PendingIntent and each reaches onStartCommand with its own action.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 101, previousIntent, 0);

        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.dorlevik.musiconline.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 101, playIntent, 0);

        Intent nextIntent = new Intent(this, ForegroundService.class);
        nextIntent.setAction("com.dorlevik.musiconline.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 101, nextIntent, 0);

        // The song's image link is used as the image URL. A failed download gives null and no
        // large icon.
        Bitmap icon = loadBitmap(song.getImageLink());

        // The middle button shows a pause icon but sends the play action, which
        // PlayService.playPause treats as a toggle.
        return new NotificationCompat.Builder(this)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .addAction(android.R.drawable.ic_media_previous, "", ppreviousIntent)
                .addAction(android.R.drawable.ic_media_pause, "", pplayIntent)
                .addAction(android.R.drawable.ic_media_next, "", pnextIntent)
                .build();
    }

    /**
     * Same as buildPlayingNotification except for the middle icon, which is play, and a content
     * intent that clears the task before opening MainActivity.
     */
    private Notification buildPausedNotification(Song song) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.dorlevik.musiconline.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This uses the same request code as the playing content intent, but its action differs,
        // so the two PendingIntents stay separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 101, notificationIntent, 0);

        Intent previousIntent = new Intent(this, ForegroundService.class);
        previousIntent.setAction("com.dorlevik.musiconline.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 101, previousIntent, 0);

        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.dorlevik.musiconline.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 101, playIntent, 0);

        Intent nextIntent = new Intent(this, ForegroundService.class);
        nextIntent.setAction("com.dorlevik.musiconline.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 101, nextIntent, 0);

        Bitmap icon = loadBitmap(song.getImageLink());

        return new NotificationCompat.Builder(this)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setContentIntent(pendingIntent)
                .addAction(android.R.drawable.ic_media_previous, "", ppreviousIntent)
                .addAction(android.R.drawable.ic_media_play, "", pplayIntent)
                .addAction(android.R.drawable.ic_media_next, "", pnextIntent)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ForegroundService", "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    /**
     * Blocking download and decode of an image URL, called only from background tasks. A malformed
     * URL or a failed connection is caught, logged, and gives null.
     */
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
            // decodeStream also returns null when the response is not a decodable image.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
