package com.valnezo.sdk.ui.keyboard;

/**
 * Hears a DTEditText's keyboard show and hide, handed in through DTEditTextBinder.
 */
public interface KeyboardListener {
    void onKeyboardShown();

    void onKeyboardHidden();
}
