/*
 * Turns the system's audio-becoming-noisy broadcast into a play/pause toggle sent to PlayService,
 * which registers this receiver only while music is playing, so the toggle pauses.
 */
package com.dorlevik.musikonline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlevik.musikonline.service.PlayService;

/**
 * 拔出耳机后暂停音乐
 */
//注册一个广播来监听拔出耳机的时候的音频改变
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    /*当拔出耳机就执行onReceive方法
    * 在这里我们的动作是如果播放了暂停吧，如果没有此时反而
    * 相当于继续播放了（我们应该在耳机拔出后停止音乐）*/
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.sendAction(context, "com.example.music.ACTION_MEDIA_PLAY_PAUSE");
    }
}
