/*
 * Forwards the store's calls into the gif SDK. init records the credentials in SdkClient and then
 * starts ValnezoSdk. The user, listener and title bar style are set on ValnezoSdk, and screen
 * measures go through Codec. loadImage starts the gif load and, without waiting for it, asks the
 * API for the image's item, which it parses into an ImageItem for the view.
 */
package com.valnezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.valnezo.api.UserInfo;
import com.valnezo.core.data.model.ImageItem;
import com.valnezo.core.data.model.ImageItemLabel;
import com.valnezo.core.net.http.HttpCallbacks.JsonCallback;
import com.valnezo.core.threading.Dispatcher.ThreadMode;
import com.valnezo.sdk.activity.GifSearchWindow;
import com.valnezo.sdk.callback.ImageSendListener;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.search.SuggestionPopup;
import com.valnezo.sdk.theme.style.TitleBarStyle;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.widget.DTImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store's way into the gif SDK: start, user, look, and the SDK's windows and popups.
 */
public final class SdkCore {
	public static void init(Context ctx, String appId, String appSecret) {
		SdkClient.appId = appId;
		SdkClient.appSecret = appSecret;
		ValnezoSdk.init(ctx, appId, appSecret);
	}

	public static void setUserInfo(String userId, String userName, DTGender gender, String address, String email,
			String phone, JSONObject extra) {
		ValnezoSdk.auth.setUser(new UserInfo(userId, userName, gender, address, email, phone, extra));
	}

	public static void setImageSendListener(ImageSendListener listener) {
		ValnezoSdk.imageSendListener = listener;
	}

	public static void setTitleBarStyle(TitleBarStyle style) {
		ValnezoSdk.theme = style;
	}

	public static float dipToPx(Context ctx, float dip) {
		return Codec.dpToPx(ctx, dip);
	}

	public static float pxToDip(float px) {
		// Uses the system display density, not a context's: e.g. 300 px at density 2.0 gives 150
		// dp.
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context ctx) {
		return Codec.getScreenWidth(ctx);
	}

	public static void getScreenSize(Context ctx, int[] size) {
		Codec.getScreenSize(ctx, size);
	}

	public static String hash(String text) {
		return SdkUtils.digest(text);
	}

	public static void destroy() {
		ValnezoSdk.imageSendListener = null;
		ValnezoSdk.auth.release();
	}

	/** Loads the gif into the view, then its item (ad, tips, badge) once the API gives it. */
	public static void loadImage(String url, String id, final DTImageView view, int width, int height,
			DTOutcomeListener listener) {
		// Taken before the load and handed back with the item, so the item answer is tied to this
		// load into the view.
		final int version = view.allocateRequestId();
		view.load(null, url, id, width, height, listener);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// Main mode asks for the callbacks on the main thread, where the view is touched.
		ValnezoSdk.request("/gifs/item", params, new JsonCallback(ThreadMode.Main) {
			@Override
			protected void onSuccess(Object result) {
				try {
					// A non-object answer, missing data or any parse error throws here; it is only
					// logged, and no item is handed to the view.
					view.loadIfCurrent(version, parseItem(((JSONObject) result).getJSONObject("data")));
				} catch (Exception e) {
					Log.w("Valnezo", "Bad image item: " + e);
				}
			}

			@Override
			protected void onFailure(int errorCode, String reason) {
				Log.w("Valnezo", "Image item failed: " + reason);
			}
		});
	}

	public static void showPopup(Activity activity) {
		new GifSearchWindow(activity).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public static void setupSearchPopup(View anchor, EditText input) {
		new SuggestionPopup(input.getContext()).bindInput(input, anchor);
	}

	private static ImageItem parseItem(JSONObject data) throws Exception {
		ImageItem item = new ImageItem();
		// type is required; if it is missing, the whole item is dropped.
		item.type = data.getInt("type");
		item.trackInfo = data.optString("track_info", null);
		JSONObject ad = data.optJSONObject("ad");
		if (ad != null) {
			item.ad = new ImageItem.Ad();
			item.ad.icon = ad.optString("icon", null);
			item.ad.clickTarget = ad.optString("click_target", null);
			item.ad.trackInfo = ad.optString("track_info", null);
			// With an ad present, tips and tip_colors must both be arrays, or the item is dropped.
			JSONArray tips = ad.getJSONArray("tips");
			JSONArray tipColors = ad.getJSONArray("tip_colors");
			// Exactly two slots are read: missing or null entries become null and extra ones are
			// ignored, e.g. tips ["Hot"] gives {"Hot", null}. A bad colour string makes
			// Color.parseColor throw, which drops the item.
			for (int i = 0; i < 2; i++) {
				item.ad.tips[i] = tips.isNull(i) ? null : tips.getString(i);
				item.ad.tipColors[i] = tipColors.isNull(i) ? null : Color.parseColor(tipColors.getString(i));
			}
			// The label is optional, but when present its overlays array is required.
			JSONObject label = ad.optJSONObject("label");
			if (label != null) {
				item.ad.label = new ImageItemLabel();
				item.ad.label.text = label.optString("text", null);
				item.ad.label.backgroundColor = color(label, "background_color");
				item.ad.label.textColor = color(label, "text_color");
				JSONArray overlays = label.getJSONArray("overlays");
				for (int i = 0; i < 2; i++) {
					item.ad.label.overlays[i] = overlays.isNull(i) ? null : overlays.getString(i);
				}
			}
		}
		return item;
	}

	private static Integer color(JSONObject json, String key) throws Exception {
		// A missing key or JSON null gives null; otherwise, e.g., "#FF0000" parses to opaque red,
		// 0xFFFF0000.
		return json.isNull(key) ? null : Color.parseColor(json.getString(key));
	}
}
