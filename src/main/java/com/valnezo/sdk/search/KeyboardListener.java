/*
 * Opens the trending-sticker popup when the soft keyboard appears over an empty, focused input,
 * and closes it when the keyboard hides, writing paging and visibility flags straight into the
 * owning SuggestionPopup.
 */
package com.valnezo.sdk.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valnezo.sdk.SdkClient;
import com.valnezo.sdk.keyboard.KeyboardObserver;
import com.valnezo.sdk.popup.SearchPopupWindow;

final class KeyboardListener implements KeyboardObserver.KeyboardListener {
	final SuggestionPopup outer;
	final EditText input;
	final View anchor;

	KeyboardListener(SuggestionPopup owner, EditText input, View anchor) {
		this.outer = owner;
		this.input = input;
		this.anchor = anchor;
	}

	@Override
	public final boolean onKeyboardShown(int height) {
		SearchPopupWindow popup = outer.popup;

		// A load starts only for an empty, focused field whose popup exists but is hidden, and a
		// send clears allowPopup until the keyboard next hides.
		if (outer.allowPopup && input.isFocused() && TextUtils.isEmpty(input.getText()) && popup != null
				&& !popup.isShowing()) {
			outer.showOnEmpty = true;
			// Paging restarts at page 1, and loadedPage 0 marks that nothing is loaded yet.
			outer.loadedPage = 0;
			outer.hasMore = true;
			outer.pageIndex = 1;

			SdkClient.loadTrendingStickers(outer.pageIndex, outer.pageSize, new ShowPopupCallback(this, popup));
		}
		return true;
	}

	@Override
	public final boolean onKeyboardHidden() {
		PopupWindow popup = outer.popup;
		if (popup != null) {
			popup.dismiss();
		}

		// Re-enables the popup after a send suppressed it; a pending trending page no longer shows.
		outer.allowPopup = true;
		outer.showOnEmpty = false;
		return true;
	}
}
