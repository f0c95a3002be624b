package com.valnezo.sdk.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Method to detect if the keyboard was hide or show.
 * <p>
 * <p>
 * USAGE :
 * <p>
 * 1. Instantiate the class,
 * setup the parent (activity root),
 * and the callbacks (keyboard state toggle).
 * <p>
 * 2. Call the method startObserving() to start observing.
 * <p>
 * KeyboardObserver observer = new KeyboardObserver(rootActivity, keyboardListener);
 * observer.startObserving();
 */
public final class KeyboardObserver implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Weak references, so the observer does not keep the activity's views alive.
     */
    private final WeakReference<View> rootRef;
    private final WeakReference<ViewGroup> contentRef;
    private final KeyboardListener listener;

    public interface KeyboardListener {
        /**
         * Called when the keyboard is shown.
         *
         * @return the value returned from {@link KeyboardObserver#onPreDraw()}.
         */
        boolean onKeyboardShown(int triggerBottomPx);

        /**
         * Called when the keyboard is hidden.
         *
         * @return the value returned from {@link KeyboardObserver#onPreDraw()}.
         */
        boolean onKeyboardHidden();
    }

    /**
     * Construct the KeyboardObserver with rootActivity and keyboard toggling listener.
     *
     * @param activity target to monitor the keyboard event
     * @param listener the callbacks when keyboard toggled
     */
    public KeyboardObserver(Activity activity, KeyboardListener listener) {
        this.rootRef = new WeakReference<View>(activity.getWindow().getDecorView());
        this.contentRef = new WeakReference<ViewGroup>((ViewGroup) activity.getWindow()
                .getDecorView()
                .findViewById(android.R.id.content));
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        View root = this.rootRef.get();
        ViewGroup content = this.contentRef.get();
        // Returning true lets drawing proceed once the views are gone.
        if (null == root || null == content) {
            // View has already been destroyed
            return true;
        }

        content.getGlobalVisibleRect(this.visibleRect);

        // The lower of the content area's and its single child's visible bottoms is taken as the
        // keyboard's top edge.
        int trigger = this.visibleRect.bottom;

        DisplayMetrics dm;
        if (content.getChildCount() == 1) {
            content.getChildAt(0).getGlobalVisibleRect(this.visibleRect);
        }

        trigger = Math.min(trigger, this.visibleRect.bottom);

        dm = content.getContext().getResources().getDisplayMetrics();
        // The keyboard counts as shown when the covered strip exceeds 15% of root width. For
        // example, 1080 px wide gives 162 px, and screen height 1920 with trigger 1100 leaves 820
        // px.
        if (dm.heightPixels - trigger > root.getWidth() * 0.15) {
            // Listeners are called on every pre-draw, not only on a change of state. Their result
            // decides whether the frame draws.
            return this.listener.onKeyboardShown(trigger);
        }

        return this.listener.onKeyboardHidden();
    }

    /**
     * Start observing the ViewTree.
     */
    public void startObserving() {
        View root = this.rootRef.get();
        if (null != root) {
            // Registers on the root view's tree. Only stopObserving removes it again.
            root.getRootView().getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    /**
     * Stop observing the ViewTree.
     */
    public void stopObserving() {
        View root = this.rootRef.get();
        if (null != root) {
            root.getRootView().getViewTreeObserver().removeOnPreDrawListener(this);
        }
    }

    /**
     * Reused across frames to avoid allocating a Rect on each pre-draw.
     */
    private final Rect visibleRect = new Rect();
}
