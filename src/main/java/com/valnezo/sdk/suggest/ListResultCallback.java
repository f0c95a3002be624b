/*
 * Handles a later page of search results requested by loadNextPage. A result counts only while its
 * query and page still match displayedQuery and page. A non-empty match is appended to the popup,
 * and an empty match ends paging. Every path clears the loading flag so another page can be
 * requested.
 */
package com.valnezo.sdk.suggest;

import android.text.TextUtils;

import com.valnezo.core.util.BackgroundThreads;
import com.valnezo.sdk.callback.GifResultListener;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

final class ListResultCallback implements GifResultListener {
	private String query;
	final int page;
	final SuggestController owner;

	ListResultCallback(SuggestController controller, String query, int page) {
		this.owner = controller;
		this.query = query;
		this.page = page;
	}

	@Override
	public final void onResults(final ArrayList<GifItem> list) {
		// Only the latest request updates the list
		if (TextUtils.equals(this.query, this.owner.displayedQuery)
				&& this.owner.page == this.page) {
			if (null != list && list.size() > 0) {
				this.owner.items = list;
				BackgroundThreads.handler.post(new Runnable() {
					@Override
					public final void run() {
						owner.loadedPage = owner.page;
						owner.loading.set(false);
						// A full page means more may exist: with pageSize 8, a list of 8 keeps
						// hasMore true and a list of 5 sets it to false.
						owner.hasMore = list.size() == owner.pageSize;
						
						owner.popup.appendItems(owner.items, page);
					}

				});
				return;
			}
			this.owner.hasMore = false;
		}
		
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.loading.set(false);
			}
		});
	}

	@Override
	public final void onFailure() {
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				owner.loading.set(false);
			}

		});
	}
}
