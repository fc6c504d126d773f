package com.dorlevik.musikonline.model;

/**
 * An album or a singer of the catalogue; the tasks also pass the album's singer, which no screen
 * shows.
 */
public class Album {

	private String id, name, imageUrl;

	public Album(String id, String name, String singer, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
