/*
 * Handles a later page of default suggestions requested by loadNextPage. It matches on
 * showingSuggestions and page rather than on a query. A current, non-empty result is appended to
 * the popup from a posted runnable. In every other case, including failure, the loading flag is
 * cleared directly so the next page can be requested.
 */
package com.valnezo.sdk.suggest;

import com.valnezo.core.util.BackgroundThreads;
import com.valnezo.sdk.callback.GifResultListener;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

final class LoadMoreCallback implements GifResultListener {
	final int page;
	final SuggestController owner;
	
	LoadMoreCallback(SuggestController controller, int page) {
		this.owner = controller;
		this.page = page;
	}
	
	@Override
	public final void onResults(final ArrayList<GifItem> list) {
		// Only the latest request updates the list
		if (this.owner.showingSuggestions && this.owner.page == this.page) {
			if (null != list && list.size() > 0) {
				this.owner.items = list;
				BackgroundThreads.handler.post(new Runnable() {
					@Override
					public final void run() {
						owner.loadedPage = owner.page;
						owner.loading.set(false);
						owner.hasMore = list.size() == owner.pageSize;
						owner.popup.appendItems(owner.items, page);
					}
				});
				return;
			}
			this.owner.hasMore = false;
		}
		this.owner.loading.set(false);
	}

	@Override
	public final void onFailure() {
		this.owner.loading.set(false);
	}
}
