package com.valnezo.sdk.visible.widget;

import android.graphics.drawable.Drawable;

/**
 * Implemented by views that show an image drawable. The views here read the placeholder settings
 * only when they create a drawable, so changes apply from the next load. Unsetting keeps the
 * stored drawable but stops passing it on.
 */
public interface IDTImageDrawableUser {
    /** The enumeration of image status. */
    public enum Status {
        /** This status indicates that an image is still being loaded. */
        LOADING,

        /** This status indicates that an image is loaded successfully and ready to use. */
        READY,

        /** This status indicates that an image loading failed. */
        FAILED,
    }

    /** @return the status of current image */
    public Status getStatus();

    /**
     * Set the drawable that can be used as the loading placeholder of the view using this drawable.
     * @param drawable the desired drawable
     */
    public void setLoadingPlaceholder(Drawable drawable);

    /**
     * Don't use loading placeholder for the view using this drawable.
     */
    public void unsetLoadingPlaceholder();

    /**
     * Set the drawable that can be used as the failed placeholder of the view using this drawable.
     * @param drawable the desired drawable
     */
    public void setFailedPlaceholder(Drawable drawable);

    /**
     * Don't use failed placeholder for the view using this drawable.
     */
    public void unsetFailedPlaceholder();
}
