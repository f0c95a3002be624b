/*
 * Supplies fixed fallback values for the image detail bar: ARGB colours for the background and
 * title text, a bar height in dp and a title size in sp.
 */
package com.valnezo.sdk.visible.config;

public class DTDefaultImageDetailConfigProvider implements DTImageDetailConfigProvider {
    @Override
    public int backgroundColor() {
        return 0xff2E2E2E;
    }

    @Override
    public int titleTextColor() {
        return 0xffffffff;
    }

    @Override
    public int heightDP() {
        return 55;
    }

    @Override
    public int titleTextSizeSP() {
        return 19;
    }
}
