package com.melink.baseframe.model;

/**
 * Stand-in for the outside sticker model (com.melink.baseframe): one sticker of an API list.
 */
public class Sticker {
    public final String guid;
    public final String text;
    public final String url;
    public final String thumb;
    public final int width;
    public final int height;

    public Sticker(String guid, String text, String url, String thumb, int width, int height) {
        this.guid = guid;
        this.text = text;
        this.url = url;
        this.thumb = thumb;
        this.width = width;
        this.height = height;
    }
}
