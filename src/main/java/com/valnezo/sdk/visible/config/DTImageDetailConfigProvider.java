package com.valnezo.sdk.visible.config;

/**
 * Supplies the look of the image detail bar. Colors are packed ARGB ints.
 */
public interface DTImageDetailConfigProvider {
    /** @return the background color as ARGB */
    public int backgroundColor();

    /** @return the text color as ARGB */
    public int titleTextColor();

    /** @return the suggested height of detail bar in DP */
    public int heightDP();

    /** @return the title text size in SP */
    public int titleTextSizeSP();
}
