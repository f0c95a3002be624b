/*
 * Receives a later page of keyword search results from SuggestionPopup.loadNextPage and appends it
 * on the main thread while it is still current. Every path releases the loading flag on the main
 * thread, so another page can be requested.
 */
package com.valnezo.sdk.search;

import android.text.TextUtils;

import com.valnezo.base.thread.MainThread;
import com.valnezo.sdk.callback.StickerListCallback;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;

final class ResultCallback implements StickerListCallback {
	final SuggestionPopup owner;

	private String query;
	final int page;

	ResultCallback(SuggestionPopup owner, String query, int page) {
		this.owner = owner;
		this.query = query;
		this.page = page;
	}

	@Override
	public final void onResult(ArrayList<Sticker> stickers) {
		// A stale reply, for a query other than the applied one or a page other than pageIndex,
		// only releases the loading flag.
		if (TextUtils.equals(this.query, this.owner.appliedQuery)) {
			if (owner.pageIndex == this.page) {
				if (stickers != null && stickers.size() > 0) {
					owner.results = stickers;
					MainThread.handler.post(new Runnable() {
						@Override
						public final void run() {
							owner.loadedPage = owner.pageIndex;
							owner.loading.set(false);
							owner.hasMore = stickers.size() == owner.pageSize;
							owner.popup.appendStickers(owner.results, page);
						}
					});
					return;
				} else {
					// An empty or null page stops further paging.
					owner.hasMore = false;
				}
			}
		}

		MainThread.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.loading.set(false);
			}
		});
	}

	@Override
	public final void onError() {
		MainThread.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.loading.set(false);
			}
		});
	}
}
