package com.dorlevik.musikonline.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.g;
import com.dorlevik.musikonline.analytics.TrackerManager;
import com.dorlevik.musikonline.ui.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

public class MusicApplication extends Application {

	private static MusicApplication instance;
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        // AppManager runs first so its context and helpers exist before anything else.
	        AppManager.init(this);
	        configureHttp();
	        ToastUtils.init(this);
	        instance = this;
	        // initialize2 throws if called twice. onCreate runs once per process.
	        TrackerManager.initialize2(this);
	        TrackerManager.getInstance2().getTracker(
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
	    
	    public static synchronized MusicApplication getInstance() {
	        return instance;
	    }
	 
    /**
     * Returns the shared APP tracker, which TrackerManager creates on first use.
     */
    synchronized public g getTracker() {
        return TrackerManager.getInstance2().getTracker(TrackerManager.TrackerTarget.APP);
    }
    public void trackScreen(String screenName) {
        g t = getTracker();

        t.a(screenName);
        t.a(new d.c().a());
        c.a((Context) this).i();
    }

    public void trackException(Exception e) {
        // A null exception is ignored and nothing is sent.
        if (e != null) {
        	g t = getTracker();
            
            t.a(new d.a()
                    .a(new f(this, null)
                        .a(Thread.currentThread().getName(), e))
                    .a(false)
                    .a());
        }
    }
}
