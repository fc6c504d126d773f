package com.dorlevik.musikonline.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.dorlevik.musikonline.activity.BaseActivity;

/**
 * Opened with a notification action; only the prev action is handled here.
 */
public class ActionPlayNotification extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("test_intent", "test");
        //We get the Intent that started this activity
        Intent intent = getIntent();

        //We determine on the value of ACTION which button we clicked
        if (intent.getAction().equalsIgnoreCase("com.dorlevik.musiconline.action.prev")){
            Toast.makeText(getApplicationContext(), "pre", Toast.LENGTH_LONG).show();
            // Replaces the launch intent so a later getIntent() no longer carries the prev action.
            setIntent(new Intent());
        }

    }
}
