/*
 * Drives search from the input's text after each edit. Emptying the text dismisses the popup. If
 * search results were on screen, it also turns autoShow off so the default list doesn't come back
 * while the keyboard stays open. Any other text starts a fresh page-1 search when it differs from
 * the displayed query or when suggestions are showing. It also cancels a pending focus load.
 */
package com.valnezo.sdk.suggest;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valnezo.sdk.ValnezoSdk;

final class QueryWatcher implements TextWatcher {
	final EditText text;
	final SuggestController controller;
	final View view;
	
	QueryWatcher(SuggestController controller, EditText text, View view) {
		this.controller = controller;
		this.text = text;
		this.view = view;
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	}

	public final void afterTextChanged(Editable s) {
		final String query = s.toString();
		if (TextUtils.isEmpty(query)) {
			if (!TextUtils.isEmpty(this.controller.displayedQuery)) {
				this.controller.autoShow = false;
			}
			SuggestController.dismissInstance();
		} else if (this.controller.showingSuggestions
				|| !TextUtils.equals(query, this.controller.displayedQuery)) {
			this.controller.autoShow = true;
			this.controller.focusLoad = false;
			// Records the latest request, and SearchResultCallback drops any result whose query no
			// longer matches it.
			this.controller.query = query;

			this.controller.loadedPage = 0;
			this.controller.hasMore = true;
			this.controller.page = 1;
			ValnezoSdk.searchGifs(query, this.controller.page,
					this.controller.pageSize, false,
					new SearchResultCallback(this, query));
		}
	}

}
