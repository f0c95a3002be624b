/*
 * Adds the first trending page to the window's shared gif list and shows it in the grid, or shows
 * the failure view, with both UI updates posted to the main looper.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnezo.sdk.callback.GifResultListener;

import java.util.ArrayList;

/**
 * Receives the first trending page. It leaves page at 1 and never sets noMoreData, so a short
 * first page still allows load-more.
 */
final class TrendingCallback implements GifResultListener {

    final GifSearchWindow window;

    TrendingCallback(GifSearchWindow window) {
        this.window = window;
    }

    @Override
    public void onResults(ArrayList<com.melink.baseframe.model.GifItem> gifs) {

        // If a search has already switched the window out of trending mode, this page is stale and
        // is dropped.
        if (!window.trendingMode) {
            return;
        }

        window.gifs.addAll(gifs);
        // Posting to the main looper lets onResults run on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("POPWINDOW", "SHOWGIFS");
                window.gridView.showGifs(window.gifs, true, true);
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
