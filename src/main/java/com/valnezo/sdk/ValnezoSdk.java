/*
 * Static facade whose shared state is set by init: request reads session to sign every call, and
 * trackEvent needs auth, so init must run before any other call. Gif pages, searches and hot
 * keywords each build a parameter map, and request adds the app id, secret-derived params and a
 * signature before posting it to API_URL plus a path. Replies arrive in JsonCallbacks on a
 * background thread, which read the "data" array and pass the parsed items to the caller's
 * listener. Picked gifs are tracked as events and then handed to imageSendListener through send.
 * getTheme builds a title bar style from the default detail config once and caches it.
 */
package com.valnezo.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.valnezo.api.auth.UserAuthApi;
import com.valnezo.api.callback.HotKeywordListener;
import com.valnezo.core.AppSession;
import com.valnezo.core.net.RequestSigner;
import com.valnezo.core.net.http.HttpCallbacks.JsonCallback;
import com.valnezo.core.net.http.HttpClient;
import com.valnezo.core.net.http.HttpRequest.RequestOptions;
import com.valnezo.core.storage.Preferences;
import com.valnezo.core.threading.Dispatcher.ThreadMode;
import com.valnezo.sdk.callback.GifResultListener;
import com.valnezo.sdk.callback.ImageSendListener;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.theme.style.TitleBarStyle;
import com.valnezo.sdk.visible.config.DTDefaultImageDetailConfigProvider;
import com.valnezo.sdk.visible.config.DTImageDetailConfigProvider;
import com.melink.baseframe.model.GifItem;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gif SDK's facade: its start, event tracking and the gif API.
 */
public final class ValnezoSdk {
	/**
	 * Each call appends its path, so a search posts to API_URL + "/gifs/search".
	 */
	static final String API_URL = "https://apis.stickersdk.example/private/v2";

	/**
	 * Null until init; request reads the app id and secret from it for every signed call.
	 */
	static AppSession session;
	static UserAuthApi auth;
	static ImageSendListener imageSendListener;
	/**
	 * Null until the first getTheme call, which builds and keeps it.
	 */
	static TitleBarStyle theme;

	/**
	 * Starts the SDK: the session and its stored state, then the open id from user auth, which
	 * tracked events carry.
	 */
	public static void init(Context ctx, String appId, String appSecret) {
		Preferences.init(ctx);
		session = new AppSession(appId, appSecret);
		AppSession.init(ctx.getApplicationContext());
		auth = UserAuthApi.getInstance(appId, appSecret);
		auth.requestAuth();
	}

	public static void trackEvent(String title, JSONObject params) {
		auth.sendEvent(title, params);
	}

	public static void trackEventMap(String title, HashMap<String, String> params) {
		// Each map entry becomes a string-valued field of the event JSON.
		trackEvent(title, new JSONObject(params));
	}

	public static void loadTrendingGifs(int page, int size, GifResultListener listener) {
		loadGifs("/gifs/trending", null, page, size, listener);
	}

	public static void loadDefaultGifs(int page, int size, GifResultListener listener) {
		loadGifs("/gifs/trending", null, page, size, listener);
	}

	/** reportSearch: the user asked for this search, so it is tracked as an event. */
	public static void searchGifs(String keyword, int page, int size, boolean reportSearch,
			GifResultListener listener) {
		if (reportSearch) {
			// A search event has no item key, so it carries only trending 0, the keyword and the
			// requested page.
			trackEvent("searchGifs", event(false, keyword, page, null, null));
		}
		loadGifs("/gifs/search", keyword, page, size, listener);
	}

	public static void loadHotKeywords(final HotKeywordListener listener) {
		// Starts empty; request adds the auth params and signature to this map.
		request("/gifs/hot_keywords", new HashMap<String, String>(), new JsonCallback(ThreadMode.Background) {
			@Override
			protected void onSuccess(Object result) {
				try {
					// Any parse error, including a missing "data" array or a non-object reply,
					// reaches the listener as errorCode -1 with the exception text.
					JSONArray data = ((JSONObject) result).getJSONArray("data");
					List<String> keywords = new ArrayList<String>();
					for (int i = 0; i < data.length(); i++) {
						keywords.add(data.getString(i));
					}
					listener.onHotKeywordsLoaded(keywords);
				} catch (Exception e) {
					listener.onHotKeywordsFailed(-1, e.toString());
				}
			}

			@Override
			protected void onFailure(int errorCode, String reason) {
				listener.onHotKeywordsFailed(errorCode, reason);
			}
		});
	}

	/** A gif picked in a search window: reported, then handed to the host. */
	public static void selectGif(boolean trending, String keyword, int page, int size, GifItem gif) {
		trackEvent("sendGif", event(trending, keyword, page, "gif_id", gif.id));
		send(new DTImage(gif.id, gif.text, gif.url, gif.thumb, gif.width, gif.height));
	}

	/** A gif picked in the suggestion popup: reported, then handed to the host. */
	public static void onSuggestionSelected(boolean showingDefaults, String query, int pos, int size, GifItem gif) {
		// Turns a position into a 1-based page: pos 35 with size 30 gives 35 / 30 + 1 = 2; size
		// must be nonzero.
		trackEvent("sendSuggestedGif", event(showingDefaults, query, pos / size + 1, "gif_id", gif.id));
		send(new DTImage(gif.id, gif.text, gif.url, gif.thumb, gif.width, gif.height));
	}

	public static TitleBarStyle getTheme() {
		if (theme == null) {
			final DTImageDetailConfigProvider config = new DTDefaultImageDetailConfigProvider();
			// Read once when the theme is built; the cached style keeps these densities
			// afterwards.
			final float density = Resources.getSystem().getDisplayMetrics().density;
			final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
			theme = new TitleBarStyle() {
				@Override
				public int getBackgroundColor() {
					return config.backgroundColor();
				}

				@Override
				public int getTextColor() {
					return config.titleTextColor();
				}

				@Override
				public int getHeight() {
					// Converts dp to pixels, so 48 dp at density 3.0 gives 144 px.
					return Math.round(config.heightDP() * density);
				}

				@Override
				public int getTextSize() {
					// Scales sp the same way with scaledDensity, so 16 sp at 3.0 gives 48 px.
					return Math.round(config.titleTextSizeSP() * scaledDensity);
				}
			};
		}
		return theme;
	}

	/**
	 * With no listener registered the pick is tracked but goes nowhere.
	 */
	static void send(DTImage image) {
		if (imageSendListener != null) {
			imageSendListener.onSend(image);
		}
	}

	/** The params of a search or pick event: what was shown, and the picked item's id under its key. */
	static JSONObject event(boolean trending, String keyword, int page, String itemKey, String itemId) {
		JSONObject event = new JSONObject();
		try {
			// Stored as 1 or 0, not as a JSON boolean.
			event.put("trending", trending ? 1 : 0);
			event.put("keyword", keyword);
			event.put("page", page);
			// A null itemKey, as search events pass, adds no item field.
			if (itemKey != null) {
				event.put(itemKey, itemId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return event;
	}

	private static void loadGifs(String path, String keyword, int page, int size, final GifResultListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Trending loads pass null, so only search requests carry "q".
		if (keyword != null) {
			params.put("q", keyword);
		}
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		request(path, params, new JsonCallback(ThreadMode.Background) {
			@Override
			protected void onSuccess(Object result) {
				ArrayList<GifItem> gifs = new ArrayList<GifItem>();
				try {
					// id, url and thumb are required, so one missing field fails the whole page;
					// text falls back to "" and width and height to 0.
					JSONArray data = ((JSONObject) result).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						gifs.add(new GifItem(o.getString("id"), o.optString("text"), o.getString("url"),
								o.getString("thumb"), o.optInt("width"), o.optInt("height")));
					}
				} catch (Exception e) {
					Log.w("Valnezo", "Bad gif list: " + e);
					listener.onFailure();
					return;
				}
				// Called outside the try, so an exception thrown by the listener is never turned
				// into onFailure.
				listener.onResults(gifs);
			}

			@Override
			protected void onFailure(int errorCode, String reason) {
				listener.onFailure();
			}
		});
	}

	/** A signed call of the gif API; a refused one's answer has no data, so its reader fails. */
	static void request(String path, Map<String, String> params, final JsonCallback callback) {
		// The auth params go in before signing, so the signature covers them.
		RequestSigner.putAuthParams(params, session.getAppId(), session.getAppSecret());
		try {
			params.put("signature", RequestSigner.sign(path, session.getAppSecret(), params));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		HttpClient.post(API_URL + path, params, null, callback, new RequestOptions());
	}
}
