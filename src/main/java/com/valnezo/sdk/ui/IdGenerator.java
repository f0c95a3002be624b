package com.valnezo.sdk.ui;

import android.view.View;

/**
 * The SDK's one source of view ids.
 */
public final class IdGenerator {
    public static int generateId() {
        return View.generateViewId();
    }
}
