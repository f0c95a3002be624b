package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnezo.sdk.callback.GifResultListener;

import java.util.ArrayList;

final class LoadMoreCallback implements GifResultListener {

    private final String keyword;
    final GifSearchWindowListener owner;

    /**
     * Captures the query shown when load-more began. The page is appended only if search mode
     * still shows that same query and no newer one has been submitted.
     */
    LoadMoreCallback(GifSearchWindowListener owner) {
        this.owner = owner;
        keyword = owner.window.lastQuery;
    }

    @Override
    public void onResults(final ArrayList<com.melink.baseframe.model.GifItem> gifs) {

        if (owner.window.trendingMode || !TextUtils.equals(owner.window.query, keyword)) {
            return;
        }

        if (gifs.size() < 30) {
            owner.window.noMoreData = true;
        }
        // page advances only on success, so a failed load asks for the same page again.
        owner.window.page++;
        owner.window.gifs.addAll(gifs);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                owner.window.gridView.showGifs(owner.window.gifs, false, false);
            }
        });
    }

    @Override
    public void onFailure() {
        owner.window.gridView.showFailure();
    }
}
