/*
 * Static facade over one lazily created instance that holds the application Context, the bound
 * PlayService and a list of open BaseActivity objects. init stores the context and initializes the
 * PlayerSettings, ScreenUtils, DownloadInit and ToastUtils helpers once. SplashActivity stores the
 * service through setPlayService after binding. addActivity and removeActivity keep the activity
 * list current so that finishAll can close every tracked activity.
 */
package com.dorlevik.musikonline.application;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.dorlevik.musikonline.activity.BaseActivity;
import com.dorlevik.musikonline.service.PlayService;
import com.dorlevik.musikonline.ui.DownloadInit;
import com.dorlevik.musikonline.ui.ScreenUtils;
import com.dorlevik.musikonline.ui.PlayerSettings;
import com.dorlevik.musikonline.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppManager {

        /**
         * The nested holder class is loaded on the first getInstance call, which creates the
         * single instance lazily, with the JVM's class initialization making that thread-safe
         * without explicit locking.
         */
        private static class Holder {
            private static AppManager instance = new AppManager();
        }
        private Context context;
        private PlayService playService;
        private final List<BaseActivity> activities = new ArrayList<BaseActivity>();
        private final LongSparseArray<String> stringCache = new LongSparseArray<String>();

        private AppManager() {
        }

        private static AppManager getInstance() {
            return Holder.instance;
        }

        public static void init(Context context) {
            // A non-null context marks init as done, so later calls, even with another context,
            // are ignored.
            if (getContext() == null) {
                getInstance().setup(context);
            }
        }

        private void setup(Context context) {
            // Only the application context is kept, so the helpers receive one that lives as long
            // as the process.
            this.context = context.getApplicationContext();

            PlayerSettings.init(this.context);
            ScreenUtils.init(this.context);
            DownloadInit.init(this.context);
            ToastUtils.init(this.context);
        }

        public static Context getContext() {
            return getInstance().context;
        }

    public static PlayService getPlayService() {
        return getInstance().playService;
    }

    public static void setPlayService(PlayService playService) {
        AppManager.getInstance().playService = playService;
    }

    public static void addActivity(BaseActivity activity) {
        getInstance().activities.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
            getInstance().activities.remove(activity);
        }

    public static void finishAll() {
        List<BaseActivity> acts = getInstance().activities;
        // Walks from the end so that removing the current element does not shift the ones still to
        // visit. With three activities, indexes 2, 1 and 0 are each taken, removed and finished.
        for (int i = acts.size() - 1; i >= 0; i--) {
            BaseActivity activity = acts.get(i);
            acts.remove(activity);
            // Activities already finishing are only dropped from the list, not finished a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
