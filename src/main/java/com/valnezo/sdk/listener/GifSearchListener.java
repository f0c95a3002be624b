/*
 * Callbacks from the GIF grid to its window: close, search, pick a GIF, and check for or request
 * more pages.
 */
package com.valnezo.sdk.listener;

/**
 *  搜索窗口的监听器
 */
public interface GifSearchListener {
    void dismiss();

    void search(String query);

    void select(com.melink.baseframe.model.GifItem gif);

    boolean canLoadMore();

    void loadMore();
}
