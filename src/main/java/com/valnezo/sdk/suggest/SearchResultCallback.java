package com.valnezo.sdk.suggest;

import android.text.TextUtils;

import com.valnezo.core.util.BackgroundThreads;
import com.valnezo.sdk.Codec;
import com.valnezo.sdk.callback.GifResultListener;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

final class SearchResultCallback implements GifResultListener {
	private final String query;
	final String queryText;
	final QueryWatcher owner;
	
	SearchResultCallback(QueryWatcher owner, String queryText) {
		this.owner = owner;
		this.queryText = queryText;
		this.query = this.queryText;
	}
	
	@Override
	public final void onResults(final ArrayList<GifItem> list) {
		// controller.query holds the newest typed text. Answers for older text are ignored.
		if (!TextUtils.equals(this.query, this.owner.controller.query)) {
			// Not latest
			return;
		}
		if (null != list && list.size() > 0) {
			// Auto-show popup window
			this.owner.controller.popup.setWidth(Codec.getScreenWidth(this.owner.text.getContext()));
			// Stores the anchor's screen position into controller.location.
			this.owner.view.getLocationOnScreen(this.owner.controller.location);
			this.owner.controller.items = list;
			BackgroundThreads.handler.post(new Runnable() {
				private SearchResultCallback outer;
				
				{
					this.outer = SearchResultCallback.this;
				}

				@Override
				public final void run() {
					// Marks the popup as showing search results, so loadNextPage continues this
					// query.
					this.outer.owner.controller.showingSuggestions = false;
					this.outer.owner.controller.displayedQuery = queryText;

					this.outer.owner.controller.loadedPage = this.outer.owner.controller.page;
					// A negative y offset of view height plus popup height places the popup just
					// above the anchor instead of below it.
					this.outer.owner.controller.popup.showAsDropDown(this.outer.owner.view, 0,
							-this.outer.owner.view.getHeight() - this.outer.owner.controller.itemHeight);
					this.outer.owner.controller.popup.showSearchResults(queryText, this.outer.owner.controller.items, 1);
				}

			});
			return;
		}
		// No results or failure closes the popup directly, leaving displayedQuery and
		// showingSuggestions as they were.
		BackgroundThreads.handler.post(new Runnable() {
			private SearchResultCallback outer;
			
			{
				this.outer = SearchResultCallback.this;
			}

			@Override
			public final void run() {
				this.outer.owner.controller.popup.dismiss();
			}
		});
	}

	@Override
	public final void onFailure() {
		BackgroundThreads.handler.post(new Runnable() {
			private SearchResultCallback outer;
			
			{
				this.outer = SearchResultCallback.this;
			}

			@Override
			public final void run() {
				this.outer.owner.controller.popup.dismiss();
			}
		});
	}
}
