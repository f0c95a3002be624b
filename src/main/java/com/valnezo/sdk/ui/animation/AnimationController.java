package com.valnezo.sdk.ui.animation;

/**
 * The host's animation drawn in a DTEditText, handed in through DTEditTextBinder.
 */
public interface AnimationController {
    boolean isAnimating();

    void stop();
}
