/*
 * Turns grid actions into SDK calls and updates the window's search state, and as a
 * GifResultListener it also receives trending pages. search requests page 1 of a query through
 * SearchResultCallback, while loadMore asks for the next page of trending or of lastQuery.
 * Accepted pages are added to the window's list and shown on the main looper.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.callback.GifResultListener;
import com.valnezo.sdk.listener.GifSearchListener;

import java.util.ArrayList;

class GifSearchWindowListener implements GifResultListener, GifSearchListener {

    final GifSearchWindow window;

    GifSearchWindowListener(GifSearchWindow parent) {
        this.window = parent;
    }

    @Override
    public void dismiss() {
        window.dismiss();
    }

    /**
     * Resets paging and marks a search as active. trendingMode and lastQuery stay unchanged until
     * SearchResultCallback accepts the results.
     */
    @Override
    public void search(String query) {
        window.query = query;
        window.searchIdle = false;
        window.page = 1;
        window.noMoreData = false;
        window.gridView.showLoading();
        ValnezoSdk.searchGifs(query, window.page, 30, true, new SearchResultCallback(this, query));
    }

    @Override
    public void select(com.melink.baseframe.model.GifItem gif) {
        ValnezoSdk.selectGif(window.trendingMode, window.lastQuery, window.page, 30, gif);
        window.dismiss();
    }

    @Override
    public boolean canLoadMore() {
        // False after a short page, and false in search mode until a query is submitted.
        return !window.noMoreData && (window.trendingMode || window.query != null);
    }

    @Override
    public void loadMore() {
        // Search mode without a shown query has nothing to page. page + 1 is requested, and page
        // itself advances only when results come back.
        if (!window.trendingMode && TextUtils.isEmpty(window.lastQuery)) {
            return;
        }
        if (window.trendingMode) {
            ValnezoSdk.loadTrendingGifs(window.page + 1, 30, this);
        } else {
            ValnezoSdk.searchGifs(window.lastQuery, window.page + 1, 30, true, new LoadMoreCallback(this));
        }
    }

    @Override
    public void onResults(ArrayList<com.melink.baseframe.model.GifItem> gifs) {

        // Trending pages that arrive after search results have switched the window to search mode
        // are dropped.
        if (!window.trendingMode) {
            return;
        }

        if (gifs.size() < 30) {
            window.noMoreData = true;
        }
        window.page++;
        window.gifs.addAll(gifs);
        // The grid is updated only from the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("POPWINDOW", "SHOWGIFS");
                window.gridView.showGifs(window.gifs, false, true);
            }
        });
    }

    @Override
    public void onFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("POPWINDOW", "SHOWFAIL");
                window.gridView.showFailure();
            }
        });
    }
}
