package com.dorlevik.musikonline.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dorlevik.musikonline.application.AppManager;
import com.dorlevik.musikonline.inject.ViewInjector;
import com.dorlevik.musikonline.service.PlayService;

/**
 * Registers each screen in AppManager's activity list for as long as it lives, and fills its
 * {@code @ViewId} fields once its content view is set.
 */
public class BaseActivity extends AppCompatActivity {

	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewInjector.inject(this);
	}

	public PlayService getPlayService() {
		return AppManager.getPlayService();
	}

	@Override
	protected void onDestroy() {
		AppManager.removeActivity(this);
		super.onDestroy();
	}
}
