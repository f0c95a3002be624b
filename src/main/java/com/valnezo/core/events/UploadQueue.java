/*
 * Routes storing and upload checks through one Handler on a shared background looper, so they run
 * in the order posted. The uploading flag allows only one check or pass at a time. The check
 * clears it when it skips, and otherwise the subclass clears it through the UploadToken.
 */
package com.valnezo.core.events;

import android.os.Handler;
import android.os.Message;

import com.valnezo.core.storage.Preferences;
import com.valnezo.core.storage.Preferences.PreferenceKey;
import com.valnezo.core.threading.BackgroundThreads;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UploadQueue<E, K> {
	final AtomicBoolean uploading = new AtomicBoolean(false);
	private final Handler handler = new Handler(BackgroundThreads.backgroundThread.getLooper()) {
		@SuppressWarnings("unchecked")
		public final void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					K config = (K)msg.obj;
					Preferences pref = Preferences.getInstance();
					long now = System.currentTimeMillis();
					long lastUpload = pref.get(PreferenceKey.EVENT_UPLOAD_TIME, 0L);
					// A pass needs more than 6 seconds since the last successful upload, plus over
					// 200 pending records or a full day elapsed. For example, 150 pending 10
					// minutes after the last upload skips.
					if (now - lastUpload > 6000) {
						int count = getPendingCount();
						if (count > 200 || (now - lastUpload > 86400000L)) {
							// Returning keeps the flag set; upload must call complete or cancel to
							// release it.
							upload(config, new UploadToken(pref, now));
							return;
						}
					}
					uploading.set(false);
					break;
				case 101:
					store(msg.obj);
					msg.obj = null;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public final void enqueue(E data) {
		Message msg = handler.obtainMessage();
		msg.what = 101;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	
	public abstract void store(Object data);
	
	protected abstract int getPendingCount();
	
	protected abstract void upload(Object cfg, UploadToken token);
	
	public final void scheduleUpload(K cfg) {
		if (uploading.compareAndSet(false, true)) {
			handler.obtainMessage(100, cfg).sendToTarget();
		}
	}
	
	public final class UploadToken {
		private final Preferences prefs;
		private final long timestamp;

		private UploadToken(Preferences pref, long time) {
			prefs = pref;
			timestamp = time;
		}
		
		public final void complete() {
			// Only a completed upload moves the time that the throttle reads.
			prefs.put(PreferenceKey.EVENT_UPLOAD_TIME, timestamp);
			uploading.set(false);
		}
		
		public final void cancel() {
			uploading.set(false);
		}
	}
}
