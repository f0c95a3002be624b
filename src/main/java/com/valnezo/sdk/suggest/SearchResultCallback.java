/*
 * Shows the first page of a search started by QueryWatcher. A result for any query other than the
 * controller's latest is dropped. A non-empty result is stored, and a runnable posted to
 * BackgroundThreads.handler then marks it as search results, sets displayedQuery and shows the
 * popup. An empty list or a failure dismisses the popup.
 */
package com.valnezo.sdk.suggest;

import android.text.TextUtils;

import com.valnezo.core.util.BackgroundThreads;
import com.valnezo.sdk.Codec;
import com.valnezo.sdk.callback.GifResultListener;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

final class SearchResultCallback implements GifResultListener {
	final String queryText;
	final QueryWatcher owner;
	
	SearchResultCallback(QueryWatcher owner, String queryText) {
		this.owner = owner;
		this.queryText = queryText;
	}
	
	@Override
	public final void onResults(final ArrayList<GifItem> list) {
		if (!TextUtils.equals(this.queryText, this.owner.controller.query)) {
			// Not latest
			return;
		}
		if (null != list && list.size() > 0) {
			// Auto-show popup window
			this.owner.controller.popup.setWidth(Codec.getScreenWidth(this.owner.text.getContext()));
			this.owner.view.getLocationOnScreen(this.owner.controller.location);
			this.owner.controller.items = list;
			BackgroundThreads.handler.post(new Runnable() {
				@Override
				public final void run() {
					owner.controller.showingSuggestions = false;
					// displayedQuery is what loadNextPage later searches again for pages 2 and up,
					// and what ListResultCallback matches its results against.
					owner.controller.displayedQuery = queryText;

					owner.controller.loadedPage = owner.controller.page;
					// The y offset moves the popup from below the view to directly above it: with
					// a 100 px view and an itemHeight of 240, it is shifted up 340 px.
					owner.controller.popup.showAsDropDown(owner.view, 0,
							-owner.view.getHeight() - owner.controller.itemHeight);
					owner.controller.popup.showSearchResults(queryText, owner.controller.items, 1);
				}

			});
			return;
		}
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.controller.popup.dismiss();
			}
		});
	}

	@Override
	public final void onFailure() {
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.controller.popup.dismiss();
			}
		});
	}
}
