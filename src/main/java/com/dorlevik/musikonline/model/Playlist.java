/*
 * Mutable holder for a playlist's name, artwork and id; artwork has a getter but no setter in this
 * class.
 */
package com.dorlevik.musikonline.model;

public class Playlist {
    
    private String name, artwork, id;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtwork() {
        return artwork;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
