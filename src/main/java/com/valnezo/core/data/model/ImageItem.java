package com.valnezo.core.data.model;

/**
 * What the API tells of one image: its type (1 an ad), tracking and, for an ad, its parts.
 */
public class ImageItem {
    public int type;
    public String trackInfo;
    public Ad ad;

    public static class Ad {
        public String icon;
        public final String[] tips = new String[2];
        public final Integer[] tipColors = new Integer[2];
        public ImageItemLabel label;
        public String clickTarget;
        public String trackInfo;
    }
}
