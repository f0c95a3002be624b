/*
 * Loads stickers from the sticker API and reports sticker sends. The trending and search calls
 * build page and size params, run them through the current AccessTokenProvider and turn the
 * answer's data array into Sticker objects for the callback. SdkCore.init fills appId and
 * appSecret.
 */
package com.valnezo.sdk;

import com.valnezo.api.auth.OpenIdCallback;
import com.valnezo.base.net.StringCallback;
import com.valnezo.sdk.callback.StickerListCallback;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.store.AccessTokenProvider;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sticker API and the store's app credentials.
 */
public final class SdkClient {
	public static String appId;
	public static String appSecret;

	/** The open id comes from user auth: obtained first when none is held yet. */
	public static void requestOpenId(final StringCallback callback) {
		// Auth is queued before the callback is handed over; the callback gets whatever open id is
		// held when it runs, or null.
		ValnezoSdk.auth.requestAuth();
		ValnezoSdk.auth.postResult(new OpenIdCallback() {
			@Override
			public void onOpenId(String openId) {
				callback.onResult(openId);
			}
		});
	}

	public static void loadTrendingStickers(int page, int size, StickerListCallback callback) {
		loadStickers("/emojis/trending", null, page, size, callback);
	}

	public static void searchStickers(String keyword, int page, int size, boolean reportSearch,
			StickerListCallback callback) {
		if (reportSearch) {
			// Only searches asked to be reported are tracked, and before the load starts.
			ValnezoSdk.trackEvent("searchStickers", ValnezoSdk.event(false, keyword, page, null, null));
		}
		loadStickers("/emojis/search", keyword, page, size, callback);
	}

	/** A sticker picked in the suggestion popup: reported, then handed to the host. */
	public static void reportStickerSend(boolean trending, String query, int pos, int size, Sticker sticker) {
		ValnezoSdk.trackEvent("sendSticker",
				ValnezoSdk.event(trending, query, pos / size + 1, "sticker_id", sticker.guid));
		ValnezoSdk.send(new DTImage(sticker.guid, sticker.text, sticker.url, sticker.thumb, sticker.width,
				sticker.height));
	}

	private static void loadStickers(String action, String keyword, int page, int size,
			final StickerListCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Trending loads pass no keyword, so their params hold only page and size.
		if (keyword != null) {
			params.put("q", keyword);
		}
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		AccessTokenProvider.current().request(action, params, new StringCallback() {
			@Override
			public void onResult(String result) {
				ArrayList<Sticker> stickers = new ArrayList<Sticker>();
				try {
					JSONArray data = new JSONObject(result).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						// guid, url and thumb are required and text, width and height default to
						// "" and 0. Any parse failure, including a missing data array, ends in
						// onError with no partial list.
						stickers.add(new Sticker(o.getString("guid"), o.optString("text"), o.getString("url"),
								o.getString("thumb"), o.optInt("width"), o.optInt("height")));
					}
				} catch (Exception e) {
					callback.onError();
					return;
				}
				callback.onResult(stickers);
			}
		});
	}
}
