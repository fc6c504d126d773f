package com.dorlevik.musikonline.model;

/**
 * An album or, with an empty singer, a singer of the catalogue.
 */
public class Album {

	private String id, name, singer, imageUrl;

	public Album(String id, String name, String singer, String imageUrl) {
		this.id = id;
		this.name = name;
		this.singer = singer;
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
