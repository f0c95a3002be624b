/*
 * Reacts to keyboard show and hide events for one input field. When the keyboard shows,
 * suggestions are enabled, autoShow is set, the field is focused and empty, and the popup exists
 * but is hidden, paging is reset to page 1. It then requests the default GIF list, and
 * FocusLoadCallback shows the result. When the keyboard hides, the popup is dismissed and any
 * pending focus load is cancelled.
 */
package com.valnezo.sdk.suggest;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.keyboard.KeyboardObserver;
import com.valnezo.sdk.widget.SuggestPopup;

final class KeyboardHandler implements KeyboardObserver.KeyboardListener {
	final EditText text;
	final SuggestController controller;
	final View view;

	KeyboardHandler(SuggestController controller, EditText text, View view) {
		this.controller = controller;
		this.text = text;
		this.view = view;
	}

	@Override
	public final boolean onKeyboardShown(final int triggerBottom) {
		final SuggestPopup popup = this.controller.popup;

		if (this.controller.enabled && this.controller.autoShow
				&& this.text.isFocused() && TextUtils.isEmpty(this.text.getText()) && popup != null && !popup.isShowing()) {
			// Marks the request as pending so FocusLoadCallback shows its result only if nothing
			// cancels it first.
			this.controller.focusLoad = true;
			
			this.controller.loadedPage = 0;
			this.controller.hasMore = true;
			this.controller.page = 1;
			ValnezoSdk.loadDefaultGifs(this.controller.page, this.controller.pageSize, new FocusLoadCallback(this, popup));
		}
		// The value goes back through onPreDraw to the view tree, where false would cancel the
		// frame being drawn.
		return true;
	}

	@Override
	public final boolean onKeyboardHidden() {
		final PopupWindow popup = this.controller.popup;
		if (null != popup) {
			popup.dismiss();
		}
		// Also runs on every frame while the keyboard is hidden, so autoShow suppression lasts
		// only until the keyboard closes. A pending default list no longer shows.
		this.controller.autoShow = true;
		this.controller.focusLoad = false;

		return true;
	}
}
