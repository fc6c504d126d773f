/*
 * Launch screen that makes sure the playback service exists and is registered with AppManager
 * before MainActivity opens. onCreate copies any URI from the launching intent into
 * MainActivity.pendingPath, then checkAndNavigate takes one of two routes. If AppManager already
 * holds a PlayService, it opens MainActivity at once. Otherwise it starts the service, binds to it
 * one second later, and opens MainActivity from the connection callback. In both routes the splash
 * then finishes itself, and onDestroy unbinds if a binding was made.
 */
package com.dorlevik.musikonline.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dorlevik.musikonline.R;
import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.service.PlayService;

public class SplashActivity extends BaseActivity {

    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent i = getIntent();
        if(i.getData()!=null){
        	// The URI is turned into text by string concatenation, so MainActivity can read it
        	// later through the static field.
        	MainActivity.pendingPath = i.getData()+"";
        }
        checkAndNavigate();
    }

    private void checkAndNavigate() {
        // A non-null service means an earlier launch already bound and registered it, so no start
        // or bind is needed.
        if (AppManager.getPlayService() == null) {
            // 启动服务
            startPlayService();

            // Binding waits 1000 ms after startService. Because the service was started and not
            // only bound, it keeps running after this activity unbinds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 绑定服务
                    bindPlayService();
                }
            }, 1000);
        } else {
            openMainActivity();
            finish();
        }
    }

    // 启动播放服务
    private void startPlayService() {

        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        startService(intent);
    }

    // 绑定播放服务
    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);

        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 将播放器实例注册到application
            AppManager.setPlayService(((PlayService.PlayBinder) service).getService());
            openMainActivity();
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    // 打开主界面
    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // Copies the launching intent's extras, so MainActivity receives the same arguments the
        // splash was started with.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // 取消返回
    }

    @Override
    protected void onDestroy() {

        // serviceConnection is set only when bindService was called, so a splash that went
        // straight to MainActivity does not unbind.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }
}
