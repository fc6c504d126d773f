/*
 * Mutable song record whose fields stay null, or 0 for duration, until set. PlaylistDialog reads
 * the title of the song being added and compares it case-insensitively against each stored song's
 * title, so that title must not be null there. The cover is held as a decoded Bitmap, so every
 * Song that keeps one holds that image in memory.
 */
package com.dorlevik.musikonline.model;

import android.graphics.Bitmap;

/**
 * Mutable song record. PlaylistDialog fills playlistId before the song is
 * stored, and path is what it compares for duplicates.
 */
public class Song {
    
    /**
     * A null title on a stored song is harmless in the duplicate check, since
     * equalsIgnoreCase(null) returns false.
     */
    private String title, lyricLink, artist, link, imageLink, playlistId;
    private Bitmap cover;
    private int duration;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLyricLink() {
        return lyricLink;
    }

    public void setLyricLink(String lyricLink) {
        this.lyricLink = lyricLink;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
