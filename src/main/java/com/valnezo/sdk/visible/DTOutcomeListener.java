package com.valnezo.sdk.visible;

/**
 * Hears how an image load ended, on the main thread.
 */
public interface DTOutcomeListener {
    void onSuccess();

    void onFailure();
}
