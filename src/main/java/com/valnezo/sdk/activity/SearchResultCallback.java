/*
 * Accepts the first page of results for one search query. It drops the page when no search is
 * active or the window's query has since changed. Accepted results replace the window's list, and
 * on the main thread the query is recorded as lastQuery, trending mode is left and the grid is
 * shown.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk.callback.GifResultListener;

import java.util.ArrayList;

final class SearchResultCallback implements GifResultListener {

    final GifSearchWindowListener owner;
    final String keyword;

    SearchResultCallback(GifSearchWindowListener owner, String keyword) {
        this.owner = owner;
        this.keyword = keyword;
    }

    @Override
    public void onResults(final ArrayList<com.melink.baseframe.model.GifItem> gifs) {

        // Example: searching "cat" and then "dog" makes late "cat" results see query "dog", so
        // they are ignored.
        if (owner.window.searchIdle || !TextUtils.equals(keyword, owner.window.query)) {
            return;
        }

        if (gifs.size() < 30) {
            owner.window.noMoreData = true;
        }
        owner.window.gifs.clear();
        owner.window.gifs.addAll(gifs);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                owner.window.lastQuery = keyword;
                owner.window.trendingMode = false;
                Log.e("POPWINDOW", "SHOWGIFS: " + gifs.size() + "张");
                owner.window.gridView.showGifs(owner.window.gifs, true, false);
            }
        });
    }

    @Override
    public void onFailure() {
        owner.window.gridView.showFailure();
    }
}
