package com.valnezo.sdk.model;

/**
 * A picked gif or sticker as the host app gets it.
 */
public class DTImage {
	public final String id;
	public final String text;
	public final String url;
	public final String thumb;
	public final int width;
	public final int height;

	public DTImage(String id, String text, String url, String thumb, int width, int height) {
		this.id = id;
		this.text = text;
		this.url = url;
		this.thumb = thumb;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return text + " (" + id + ") " + url;
	}
}
