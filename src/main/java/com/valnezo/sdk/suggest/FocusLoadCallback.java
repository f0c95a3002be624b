/*
 * Shows the default GIF list that was requested when the keyboard opened over an empty input. A
 * non-empty result is stored in the controller, and the popup is shown from a runnable posted to
 * BackgroundThreads.handler. That runnable shows the list only if focusLoad is still set when it
 * runs, because hiding the keyboard or typing clears it. Clearing the flag in the runnable makes
 * the list show once. A failure clears the flag and dismisses the shared popup.
 */
package com.valnezo.sdk.suggest;

import com.valnezo.core.util.BackgroundThreads;
import com.valnezo.sdk.Codec;
import com.valnezo.sdk.callback.GifResultListener;
import com.valnezo.sdk.widget.SuggestPopup;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

final class FocusLoadCallback implements GifResultListener {
	final SuggestPopup popup;
	final KeyboardHandler owner;

	FocusLoadCallback(KeyboardHandler owner, SuggestPopup popup) {
		this.owner = owner;
		this.popup = popup;
	}

	@Override
	public final void onResults(final ArrayList<GifItem> list) {
		if (null == list || list.size() <= 0) {
			return;
		}
		
		// Auto-show popup window
		this.popup.setWidth(Codec.getScreenWidth(this.owner.text.getContext()));
		this.owner.controller.items = list;
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (owner.controller.focusLoad) {
					owner.controller.focusLoad = false;
					owner.controller.loadedPage = owner.controller.page;
					popup.showAsDropDown(owner.view, 0, -owner.view.getHeight() - owner.controller.itemHeight);
					popup.showItems(owner.controller.items, 1);
					owner.controller.showingSuggestions = true;
					owner.controller.displayedQuery = "";
				}
			}

		});
	}

	@Override
	public final void onFailure() {
		this.owner.controller.focusLoad = false;
		BackgroundThreads.handler.post(new Runnable() {
			@Override
			public final void run() {
				SuggestController.dismissInstance();
			}
		});
	}
}
