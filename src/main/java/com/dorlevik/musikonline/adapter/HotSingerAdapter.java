package com.dorlevik.musikonline.adapter;

import android.content.Context;

import com.dorlevik.musikonline.listeners.PlaybackListener;
import com.dorlevik.musikonline.model.Album;
import com.dorlevik.musikonline.ui.ApiUrls;

import java.util.ArrayList;

/**
 * Home page carousel of hot singers; a tap loads the singer's songs on the play page.
 */
public class HotSingerAdapter extends HotAlbumAdapter {

    public HotSingerAdapter(Context context, ArrayList<Album> singers, PlaybackListener listener) {
        super(context, singers, listener);
    }

    @Override
    protected String songsLink(Album singer) {
        return ApiUrls.SINGER_URL + "?id_singer=" + singer.getId();
    }
}
