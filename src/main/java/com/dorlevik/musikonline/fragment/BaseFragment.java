/*
 * Base for the app's pages. onViewCreated injects annotated views, then calls loadData and after
 * it initListeners, so subclasses can rely on views being bound in both. It also posts a task that
 * sets the ready flag. Permission results are passed on to PermissionHelper, and getPlayService
 * hands out AppManager's PlayService or throws.
 */
package com.dorlevik.musikonline.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.permission.PermissionHelper;
import com.dorlevik.musikonline.service.PlayService;

public abstract class BaseFragment extends Fragment{

    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False until the runnable posted in onViewCreated runs on the main looper.
     */
    private boolean ready;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ViewInjector.inject(this, view);
        loadData();
        initListeners();
        // Posted instead of set at once, so ready becomes true only after onViewCreated and the
        // rest of the current main-thread message have finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean getReady() {
        return ready;
    }


    protected abstract void loadData();

    protected abstract void initListeners();

    /**
     * Throws NullPointerException instead of returning null, so callers chain calls on the result
     * without a check.
     */
    protected PlayService getPlayService() {
        PlayService s = AppManager.getPlayService();
        if (s == null) {
            Log.d("test_bean", "play service is null");
            throw new NullPointerException("play service is null");
        }
        return s;
    }
}
