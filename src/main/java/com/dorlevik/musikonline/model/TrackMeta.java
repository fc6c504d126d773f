package com.dorlevik.musikonline.model;

/**
 * Plain holder for a track's title, artist and album. All three start null and are not checked.
 */
public class TrackMeta {

    private String title, artist, album;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

}
