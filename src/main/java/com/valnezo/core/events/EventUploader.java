/*
 * Singleton uploader built on UploadQueue: records handed to it are appended to an EventStore, and
 * each upload pass sends one batch over HTTP. init must run before any store or upload call,
 * because the store is created there. A pass reads up to 200 records and sends only those sharing
 * the first record's appId and openId, signed with the configured credentials. The read position
 * is committed only on a zero status. Every other outcome cancels the token, so the store stays
 * where it was.
 */
package com.valnezo.core.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.core.net.RequestSigner;
import com.valnezo.core.net.http.HttpCallbacks.JsonCallback;
import com.valnezo.core.net.http.HttpClient;
import com.valnezo.core.net.http.HttpRequest.RequestOptions;
import com.valnezo.core.threading.Dispatcher.ThreadMode;
import com.valnezo.sdk.codec.gif.EventRecord;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  事件上传队列
 */
public final class EventUploader extends UploadQueue<EventRecord, EventUploader.UploadConfig> {
	
	public static final EventUploader instance = new EventUploader();
	private EventStore store;
	
	public final void init(Context ctx) {
		store = new EventStore(ctx);
	}

	@Override
	protected final int getPendingCount() {
		return store.getPendingCount();
	}
	
	@Override
	protected final void upload(Object cfg, final UploadToken token) {
		UploadConfig config = (UploadConfig)cfg;
		final EventStore.EventCursor cursor = new EventStore.EventCursor(store);
		final List<EventRecord> list = cursor.readEvents(EventStore.MAX_LINES_PER_UPLOAD);
		if (list.size() > 0) {
			try {
				JSONObject signed = new JSONObject();
				// The first record decides which appId and openId this batch is for; the remaining
				// records are re-appended later by removeUploaded.
				final String appId = list.get(0).getAppId();
				final String openId = list.get(0).getOpenId();
				signed.put("app_id", appId);
				signed.put("openid", openId);
				JSONArray jsonarr = new JSONArray();
				for (EventRecord event : list) {
					if (TextUtils.equals(event.getAppId(), appId) && 
							TextUtils.equals(event.getOpenId(), openId))
						jsonarr.put(new JSONObject(event.getPayload()));
				}
				signed.put("event_list", jsonarr);
				
				Map<String, String> params = new HashMap<String, String>();
				// Query parameters carry the config's credentials and the openid. The signature is
				// computed over the endpoint path and those parameters, then added as one more
				// parameter.
				RequestSigner.putAuthParams(params, config.appId, config.appSecret);
				params.put("openid", openId);
				try {
					String signature = RequestSigner.sign("/event/callback", config.appSecret, params);
					params.put("signature", signature);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					Log.w("DT", "Wow...");
				}
				
				HttpClient.post("https://apis.stickersdk.example/private/v2/event/callback",
						params,
						signed.toString().getBytes(),
						new JsonCallback(ThreadMode.Background) {
							@Override
							protected final void onFailure(int errorCode, String reason) {
								Log.w("DT", "Failure, code: " + errorCode + "reason: " + reason);
								// Cancelling leaves the last upload time unchanged, so the next
								// scheduled pass may send the same batch again.
								token.cancel();
							}
							
							@Override
							protected final void onSuccess(Object result) {
								JSONObject json = (JSONObject)result;
								try {
									int status = json.getInt("status");
									if (status == 0) {
										// Status 0 is the only success: the read position is
										// committed and the upload time recorded before the queue
										// is released.
										cursor.removeUploaded(list, appId, openId);
										token.complete();
									} else {
										String msg = json.optString("msg");
										Log.w("DT", "Upload failure, status: " + status + "; message: " + msg);
										token.cancel();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									token.cancel();
								}
							}
						},
						new RequestOptions());
			} catch (JSONException e) {
				e.printStackTrace();
				token.cancel();
			}
		} else {
			// Nothing to send: the queue is free for the next scheduleUpload.
			token.cancel();
		}
	}

	@Override
	public final void store(Object data) {
		// Called from the queue's background handler, the same one that runs the upload check.
		store.addEvent((EventRecord)data);
	}

	public static final class UploadConfig {
		public final String appId;
		public final String appSecret;
		
		public UploadConfig(String id, String secret) {
			appId = id;
			appSecret = secret;
		}
	}
}
