/*
 * Handles a keyword search started by InputWatcher. If the query is still current, it shows the
 * results above the anchor in search mode and ignores them otherwise; empty results or an error
 * dismiss the popup.
 */
package com.valnezo.sdk.search;

import android.text.TextUtils;

import com.valnezo.base.thread.MainThread;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.callback.StickerListCallback;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;

final class SuggestionCallback implements StickerListCallback {
	final InputWatcher owner;
	final String query;

	SuggestionCallback(InputWatcher owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public final void onResult(ArrayList<Sticker> stickers) {
		// Compares against the owner's query field, so a reply for text that has since been
		// replaced leaves the popup untouched.
		if (TextUtils.equals(query, owner.outer.query)) {
			if (stickers != null && stickers.size() > 0) {
				int width = SdkCore.getScreenWidth(owner.input.getContext());
				owner.outer.popup.setWidth(width);
				// Records the anchor's screen position in the shared anchorLocation array.
				owner.anchor.getLocationOnScreen(owner.outer.anchorLocation);
				owner.outer.results = stickers;

				MainThread.handler.post(new Runnable() {
					@Override
					public final void run() {
						// With searchMode false, loadNextPage pages through this query's results.
						owner.outer.searchMode = false;
						owner.outer.appliedQuery = query;
						owner.outer.loadedPage = owner.outer.pageIndex;
						owner.outer.popup.showAsDropDown(owner.anchor, 0, -owner.anchor.getHeight()
								- owner.outer.popupHeight);
						owner.outer.popup.showSearchResults(query, owner.outer.results, 1);
					}
				});
			} else {
				MainThread.handler.post(new Runnable() {
					@Override
					public final void run() {
						owner.outer.popup.dismiss();
					}
				});
			}
		}
	}

	@Override
	public final void onError() {
		MainThread.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.outer.popup.dismiss();
			}
		});
	}
}
