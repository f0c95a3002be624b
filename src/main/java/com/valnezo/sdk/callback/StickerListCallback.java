package com.valnezo.sdk.callback;

import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;

/**
 * Gets one page of stickers, on a background thread.
 */
public interface StickerListCallback {
	void onResult(ArrayList<Sticker> stickers);

	void onError();
}
