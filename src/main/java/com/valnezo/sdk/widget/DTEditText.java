/*
 * EditText that checks every global layout to tell a KeyboardListener when the soft keyboard
 * appears or disappears, and keeps redrawing while an attached AnimationController reports that it
 * is animating. Both collaborators are package-private fields set through DTEditTextBinder, and
 * either may be null. The layout listener is registered on attach and removed on detach, and
 * detaching also stops the animation controller.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.valnezo.sdk.ui.DisplayUtils;
import com.valnezo.sdk.ui.animation.AnimationController;
import com.valnezo.sdk.ui.keyboard.KeyboardListener;

public class DTEditText extends EditText {

  public DTEditText(Context context) {
    super(context);
  }

  public DTEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DTEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Reused on every layout pass, so the listener allocates nothing per call.
   */
  private final Rect visibleRect = new Rect();
  private final int[] screenSize = new int[2];
  AnimationController animationController;
  KeyboardListener keyboardListener;
  /**
   * Last reported keyboard state. The listener is called only when this flips, so repeated layouts
   * with the keyboard up fire onKeyboardShown just once.
   */
  private boolean keyboardShown = false;

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    if (hasWindowFocus) {
      // To trigger invalidate.
      invalidate();
    }
  }

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      getRootView().getWindowVisibleDisplayFrame(visibleRect);
      int topEdge = visibleRect.top;
      int visibleHeight = visibleRect.height();
      DisplayUtils.getScreenSize(getContext(), screenSize);
      int actualScreenWidth = screenSize[0];
      int actualScreenHeight = screenSize[1];
      // Top plus height is the bottom of the visible frame, so this is the screen height left
      // below it. Example on a 1080×1920 screen: top 72 and height 1000 leave 848 px, which is
      // above the 162 px threshold.
      int keyboardHeight = actualScreenHeight - (topEdge + visibleHeight);
      // The keyboard counts as shown once it covers more than 15% of the screen width.
      if (keyboardHeight > actualScreenWidth * 0.15) {
        if (!keyboardShown) {
          keyboardShown = true;
          if (keyboardListener != null) {
            keyboardListener.onKeyboardShown();
          }
        }
      } else {
        if (keyboardShown) {
          keyboardShown = false;
          if (keyboardListener != null) {
            keyboardListener.onKeyboardHidden();
          }
        }
      }
    }
  };

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered here and removed on detach, so a detached view leaves no listener behind on the
    // tree observer.
    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    if (animationController != null) {
      animationController.stop();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Each draw requests the next one while animating, so frames keep coming until isAnimating
    // returns false.
    if (animationController != null && animationController.isAnimating()) {
      // To animate next frame.
      invalidate();
    }
  }
}
