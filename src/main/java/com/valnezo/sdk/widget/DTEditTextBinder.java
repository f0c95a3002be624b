/*
 * Static setters for DTEditText's package-private animation controller and keyboard listener.
 * Passing null makes the view skip that feature.
 */
package com.valnezo.sdk.widget;

import com.valnezo.sdk.ui.animation.AnimationController;
import com.valnezo.sdk.ui.keyboard.KeyboardListener;

public class DTEditTextBinder {

  public static void setAnimationController(DTEditText dtEditText, AnimationController animationController) {
    dtEditText.animationController = animationController;
  }

  public static void setKeyboardListener(DTEditText dtEditText, KeyboardListener keyboardListener) {
    dtEditText.keyboardListener = keyboardListener;
  }
}
