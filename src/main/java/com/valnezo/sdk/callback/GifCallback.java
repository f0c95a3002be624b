/*
 * Lets a GIF panel report picks, searches and dismissal, and request more pages.
 */
package com.valnezo.sdk.callback;

import com.melink.baseframe.model.GifItem;

public interface GifCallback {
    void onGifSelected(GifItem gif);

    void onKeywordSearch(String keyword);

    void onDismiss();

    boolean canLoadMore();

    void loadMore();
}
