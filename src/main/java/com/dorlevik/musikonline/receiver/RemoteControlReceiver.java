/*
 * Maps headset-hook and media keys from a key-event broadcast to PlayService action strings, and
 * sends each one through PlayService.sendAction. Play, pause, play/pause and hook all become a
 * single toggle. Next and previous become their own actions, and other keys are ignored.
 */
package com.dorlevik.musikonline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dorlevik.musikonline.service.PlayService;

/**
 * 用户按下耳机或媒体按键时接收广播
 */
// 注册一个广播来监听键盘事件
public class RemoteControlReceiver extends BroadcastReceiver {

    /*当我们收到来自键盘的事件执行 onReceive 方法，
    * 根据按键码把对应的 ACTION 字符串发送给 PlayService。*/
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // Only the key-up is acted on, so one press sends one action rather than one for the down
        // and another for the up.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
            String action;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = "com.example.music.ACTION_MEDIA_PLAY_PAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "com.example.music.ACTION_MEDIA_NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "com.example.music.ACTION_MEDIA_PREVIOUS";
                    break;
                // Unlisted keys return before sendAction, so nothing is started for them.
                default:
                    return;
            }

            PlayService.sendAction(context, action);
        }
    }
}
