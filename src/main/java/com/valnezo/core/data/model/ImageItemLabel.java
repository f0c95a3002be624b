package com.valnezo.core.data.model;

/**
 * An ad image's badge and its two overlay images; colours are ARGB, null for none.
 */
public class ImageItemLabel {
    public String text;
    public Integer backgroundColor;
    public Integer textColor;
    public final String[] overlays = new String[2];
}
