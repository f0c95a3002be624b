/*
 * Reuses the SuggestPopup thumbnail strip for stickers: lists go in through showStickers or
 * appendStickers, thumbOf reads each sticker's thumb, and a tap hands the sticker and its position
 * to the owning SuggestionPopup.
 */
package com.valnezo.sdk.popup;

import android.content.Context;

import com.valnezo.sdk.search.SuggestionPopup;
import com.valnezo.sdk.widget.SuggestPopup;
import com.melink.baseframe.model.Sticker;

import java.util.List;

/**
 * SuggestPopup's strip for stickers: a tap sends the sticker.
 */
public class SearchPopupWindow extends SuggestPopup {
	public interface Callback extends SuggestPopup.PagingListener {
	}

	private final SuggestionPopup owner;

	public SearchPopupWindow(Context context, SuggestionPopup owner) {
		// No SuggestController is passed; the overridden onItemClick sends taps to owner, so the
		// base class's controller is not used for clicks here.
		super(context, null);
		this.owner = owner;
	}

	public void setCallback(Callback callback) {
		setPagingListener(callback);
	}

	public void showStickers(List<Sticker> stickers, int page) {
		showItems(stickers, page);
	}

	public void appendStickers(List<Sticker> stickers, int page) {
		appendItems(stickers, page);
	}

	@Override
	protected String thumbOf(Object item) {
		return ((Sticker) item).thumb;
	}

	@Override
	protected void onItemClick(Object item, int position) {
		owner.sendSticker((Sticker) item, position);
	}
}
