/*
 * Application subclass that prepares process-wide services and offers analytics helpers.
 * attachBaseContext installs MultiDex first. onCreate then initializes AppManager, sets 30-second
 * HTTP timeouts, initializes ToastUtils, records itself as the static instance, and creates the
 * APP tracker through TrackerManager. trackScreen and trackException send hits through that same
 * tracker.
 */
package com.dorlevik.musikonline.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.dorlevik.musikonline.analytics.TrackerManager;
import com.dorlevik.musikonline.ui.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

public class MusicApplication extends Application {

	private static MusicApplication instance;
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        AppManager.init(this);
	        configureHttp();
	        ToastUtils.init(this);
	        // getInstance returns null until this line has run.
	        instance = this;
	        // initialize throws if called twice. onCreate runs once per process.
	        TrackerManager.initialize(this);
	        // Requesting the tracker here creates it at startup rather than on the first screen or
	        // exception hit.
	        TrackerManager.getInstance().getTracker(
	                TrackerManager.TrackerTarget.APP);
	    }
	 
	    // Secondary dex files are installed before any other code of the app runs.
	    @Override
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(base);
	        MultiDex.install(this);
	    }

	    private void configureHttp() {
	        OkHttpUtils.getInstance().setConnectTimeout(30, TimeUnit.SECONDS);
	        OkHttpUtils.getInstance().setReadTimeout(30, TimeUnit.SECONDS);
	        OkHttpUtils.getInstance().setWriteTimeout(30, TimeUnit.SECONDS);
	    }
	    
	    /**
	     * Synchronized reads of the field assigned in onCreate, which runs on the main thread.
	     */
	    public static synchronized MusicApplication getInstance() {
	        return instance;
	    }
	 
    synchronized public Tracker getTracker() {
        return TrackerManager.getInstance().getTracker(TrackerManager.TrackerTarget.APP);
    }
    public void trackScreen(String screenName) {
        Tracker tracker = getTracker();

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Dispatches locally queued hits right away rather than waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackException(Exception e) {
        // A null exception sends nothing. Otherwise the description is built by
        // StandardExceptionParser from the current thread name and the exception, and the hit is
        // marked non-fatal.
        if (e != null) {
        	Tracker tracker = getTracker();
            
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                        .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }
}
