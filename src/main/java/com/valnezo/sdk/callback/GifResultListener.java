package com.valnezo.sdk.callback;

import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;

/**
 * Gets one page of gifs, on a background thread.
 */
public interface GifResultListener {
	void onResults(ArrayList<GifItem> gifs);

	void onFailure();
}
