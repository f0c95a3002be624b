/*
 * Sends adImpression and adClick events through ValnezoSdk.trackEvent, each with a JSON body built
 * by event. reportImpression makes a fresh random tracking id and returns it, so the caller can
 * pass it to reportClick for the same ad; reportClick then opens clickTarget in DTWebViewActivity
 * under the url extra.
 */
package com.valnezo.sdk.tracking;

import android.app.Activity;
import android.content.Intent;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.activity.DTWebViewActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports ad impressions and clicks as SDK events; a click opens the ad's target.
 */
public final class AdTracker {
    /** Returns the tracking id that the impression's click reports. */
    public static String reportImpression(String trackInfo, String tag, String extra, String extraTag) {
        String trackingId = UUID.randomUUID().toString();
        ValnezoSdk.trackEvent("adImpression", event(trackInfo, tag, extra, trackingId));
        return trackingId;
    }

    public static void reportClick(Activity activity, String clickTarget, String trackInfo, String tag, String extra,
            String trackingId) {
        ValnezoSdk.trackEvent("adClick", event(trackInfo, tag, extra, trackingId));
        Intent intent = new Intent(activity, DTWebViewActivity.class);
        intent.putExtra("url", clickTarget);
        activity.startActivity(intent);
    }

    private static JSONObject event(String trackInfo, String tag, String extra, String trackingId) {
        JSONObject event = new JSONObject();
        try {
            event.put("track_info", trackInfo);
            event.put("tag", tag);
            event.put("extra", extra);
            event.put("tracking_id", trackingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }
}
