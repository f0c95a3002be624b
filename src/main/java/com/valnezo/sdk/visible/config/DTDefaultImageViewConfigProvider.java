/*
 * Supplies the fixed ARGB colours that DTImageView tips start with, for the tip background, title
 * text and subtitle text.
 */
package com.valnezo.sdk.visible.config;

public class DTDefaultImageViewConfigProvider implements DTImageViewConfigProvider {
    @Override
    public int tipBackground() {
        return 0xffCBCBCB;
    }

    @Override
    public int tipText1() {
        return 0xffffffff;
    }

    @Override
    public int tipText2() {
        return 0xffFF0066;
    }
}
