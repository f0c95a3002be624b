package com.melink.baseframe.model;

/**
 * Stand-in for the outside gif model (com.melink.baseframe): one gif of an API list.
 */
public class GifItem {
    public final String id;
    public final String text;
    public final String url;
    public final String thumb;
    public final int width;
    public final int height;

    public GifItem(String id, String text, String url, String thumb, int width, int height) {
        this.id = id;
        this.text = text;
        this.url = url;
        this.thumb = thumb;
        this.width = width;
        this.height = height;
    }
}
