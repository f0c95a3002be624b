package com.valnezo.sdk.widget.view;

import android.content.Context;

import com.valnezo.sdk.callback.GifCallback;
import com.valnezo.sdk.listener.GifSearchListener;
import com.valnezo.sdk.widget.grid.GifGridView;
import com.melink.baseframe.model.GifItem;

import java.lang.ref.WeakReference;

/**
 * The gif grid of the overlay window, talking to a GifCallback.
 */
public class GifSearchView extends GifGridView {
	public GifCallback callback;

	/** Held here, as the grid keeps its listener weakly. */
	private final GifSearchListener forward = new GifSearchListener() {
		@Override
		public void dismiss() {
			callback.onDismiss();
		}

		@Override
		public void search(String query) {
			callback.onKeywordSearch(query);
		}

		@Override
		public void select(GifItem gif) {
			callback.onGifSelected(gif);
		}

		@Override
		public boolean canLoadMore() {
			return callback.canLoadMore();
		}

		@Override
		public void loadMore() {
			callback.loadMore();
		}
	};

	public GifSearchView(Context context) {
		super(context);
		listenerRef = new WeakReference<GifSearchListener>(forward);
	}

	public void showLoadFailed() {
		showFailure();
	}

	/** Over the keyboard the chips give their room to the grid. */
	public void enterKeyboardMode() {
		keywordScroll.setVisibility(GONE);
	}

	public void exitKeyboardMode() {
		keywordScroll.setVisibility(VISIBLE);
	}

	public int getPanelHeight() {
		return getContentHeight();
	}
}
