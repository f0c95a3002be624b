/*
 * Receives a later page of the trending list requested by SuggestionPopup.loadNextPage and appends
 * it to the popup on the main thread.
 */
package com.valnezo.sdk.search;

import com.valnezo.base.thread.MainThread;
import com.valnezo.sdk.callback.StickerListCallback;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;

final class NextPageCallback implements StickerListCallback {
	final SuggestionPopup owner;
	final int page;

	NextPageCallback(SuggestionPopup owner, int page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public final void onResult(ArrayList<Sticker> stickers) {
		// A reply is dropped if the popup has left trending mode or a newer page was requested
		// since.
		if (owner.searchMode && owner.pageIndex == this.page) {
			if (stickers != null && stickers.size() > 0) {
				owner.results = stickers;
				MainThread.handler.post(new Runnable() {
					@Override
					public final void run() {
						owner.loadedPage = owner.pageIndex;
						owner.loading.set(false);
						// A full page, for example 8 of 8, means more may follow, while 5 of 8
						// ends paging.
						owner.hasMore = stickers.size() == owner.pageSize;
						owner.popup.appendStickers(owner.results, page);
					}
				});
				return;
			} else {
				owner.hasMore = false;
			}
		}

		owner.loading.set(false);
	}

	@Override
	public final void onError() {
		owner.loading.set(false);
	}
}
