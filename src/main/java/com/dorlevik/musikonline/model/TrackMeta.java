package com.dorlevik.musikonline.model;

/**
 * Plain holder for a channel's or video's title, id and image URL. All three start null and are
 * not checked.
 */
public class TrackMeta {

    private String title, id, imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
