package com.valnezo.sdk.visible.config;

/**
 * Colors for TipLayout: the fill behind the tips, the title text and the subtitle text.
 */
public interface DTImageViewConfigProvider {
    /** @return the background color of tips */
    public int tipBackground();

    /** @return the color of main-tip text */
    public int tipText1();
    /** @return the color of sub-tip text */
    public int tipText2();
}
