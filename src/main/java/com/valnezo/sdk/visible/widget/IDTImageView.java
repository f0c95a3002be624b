package com.valnezo.sdk.visible.widget;

import com.valnezo.sdk.visible.config.DTImageViewConfigProvider;

/**
 * IDTImageView interfaces with a full set of view configuration methods of DTImageView.
 */
public interface IDTImageView {
    /**
     * Configure a view by config provider
     * @param configProvider provider providing configs for view.
     */
    public void config(DTImageViewConfigProvider configProvider);
}
