/*
 * Shows the first trending page when KeyboardListener requests it, sizing the popup to the screen
 * width and switching the shared state into trending mode with an empty applied query.
 */
package com.valnezo.sdk.search;

import com.valnezo.base.thread.MainThread;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.callback.StickerListCallback;
import com.valnezo.sdk.popup.SearchPopupWindow;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;

final class ShowPopupCallback implements StickerListCallback {
	final KeyboardListener owner;
	final SearchPopupWindow popup;

	ShowPopupCallback(KeyboardListener owner, SearchPopupWindow popup) {
		this.owner = owner;
		this.popup = popup;
	}

	@Override
	public final void onResult(ArrayList<Sticker> stickers) {
		if (stickers != null && stickers.size() > 0) {
			int width = SdkCore.getScreenWidth(owner.input.getContext());
			popup.setWidth(width);
			owner.outer.results = stickers;

			MainThread.handler.post(new Runnable() {
				@Override
				public final void run() {
					// showOnEmpty is cleared when the keyboard hides, so a reply that arrives
					// after that shows nothing.
					if (owner.outer.showOnEmpty) {
						owner.outer.showOnEmpty = false;
						owner.outer.loadedPage = owner.outer.pageIndex;
						// The negative offset lifts the popup above the anchor: with an anchor 120
						// px high and popupHeight 240, yoff is -360, so the popup ends where the
						// anchor begins.
						popup.showAsDropDown(owner.anchor, 0, -owner.anchor.getHeight() - owner.outer.popupHeight);
						popup.showStickers(owner.outer.results, 1);

						owner.outer.searchMode = true;
						owner.outer.appliedQuery = "";
					}
				}
			});
		}
	}

	@Override
	public final void onError() {
		// A failed load clears the pending flag and dismisses any popup through the shared
		// instance.
		owner.outer.showOnEmpty = false;
		MainThread.handler.post(new Runnable() {
			@Override
			public final void run() {
				SuggestionPopup.dismissPopup();
			}
		});
	}
}
