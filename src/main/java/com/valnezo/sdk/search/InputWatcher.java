package com.valnezo.sdk.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valnezo.sdk.SdkClient;

/**
 * Searches stickers for the typed text; clearing the text closes the popup.
 */
final class InputWatcher implements TextWatcher {
	final SuggestionPopup outer;
	final EditText input;
	final View anchor;

	InputWatcher(SuggestionPopup outer, EditText input, View anchor) {
		this.outer = outer;
		this.input = input;
		this.anchor = anchor;
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public final void afterTextChanged(Editable s) {
		final String text = s.toString();
		if (TextUtils.isEmpty(text)) {
			SuggestionPopup.dismissPopup();
		} else if (outer.searchMode || !TextUtils.equals(text, outer.appliedQuery)) {
			// text marks the newest request; a pending trending page no longer shows.
			outer.showOnEmpty = false;
			outer.query = text;
			outer.loadedPage = 0;
			outer.hasMore = true;
			outer.pageIndex = 1;
			SdkClient.searchStickers(text, outer.pageIndex, outer.pageSize, false, new SuggestionCallback(this, text));
		}
	}
}
