/*
 * Displays one item in a mode picked from intent extras: a GIF when "gif_url" is set, otherwise a
 * video when "video_url" is set, otherwise a web page from "url". Video mode builds a
 * VideoPlayerView whose playback and control listeners track events tagged with session id, gif id
 * and video URL, then returns early. GIF and page modes share a GifPanel with a back button.
 * Parameters gathered through addParam are sent as "openLandingPageSuccess" in onDestroy, and the
 * lifecycle methods handle only the view the chosen mode created.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valnezo.sdk.Codec;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.widget.view.GifPanel;
import com.valnezo.sdk.widget.view.VideoPlayerView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetail extends Activity {
    /**
     * Collects the parameters of the event tracked in onDestroy. It is also handed to the video
     * player in play.
     */
    private JSONObject json = new JSONObject();
    private boolean closed = false;

    private int mode;
    private GifPanel contentView;
    private VideoPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String sessionId = getIntent().getStringExtra("session_id");
        addParam("session_id", sessionId);
        final String url = getIntent().getStringExtra("url");
        final String gifUrl = getIntent().getStringExtra("gif_url");
        final String gifId = getIntent().getStringExtra("gif_id");
        final String videoUrl = getIntent().getStringExtra("video_url");
        addParam("gif_id", gifId);

        // GIF wins when both GIF and video extras are present, and an empty string counts as
        // absent.
        if (!TextUtils.isEmpty(gifUrl)) {
            mode = Mode.GIF;
        } else if (!TextUtils.isEmpty(videoUrl)) {
            mode = Mode.VIDEO;
            addParam("type", "video");
            addParam("url", videoUrl);
            // -1 marks a missing dimension. onEnterFullScreen compares the two values to decide
            // whether to rotate to landscape.
            final int videoWidth = getIntent().getIntExtra("video_width", -1);
            final int videoHeight = getIntent().getIntExtra("video_height", -1);
            String videoTitle = getIntent().getStringExtra("video_title");

            // The control listener writes these two extras back into the intent before changing
            // orientation. An instance created again from that intent can then start in full
            // screen at the stored position.
            boolean enteringFullScreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            int savedProgress = getIntent().getIntExtra("saved_video_progress", 0);

            String detailUrl = getIntent().getStringExtra("video_detail_url");

            // Each playback callback tracks one event with the same three ids. Only onReplay also
            // reports whether this instance started in full screen.
            playerView = new VideoPlayerView(this, videoWidth, videoHeight, videoTitle, new VideoPlayerView.PlaybackListener() {
                @Override
                public void onPauseClicked() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        ValnezoSdk.trackEvent("videoPauseButtonClicked", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlayClicked() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        ValnezoSdk.trackEvent("videoPlayButtonClicked", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlayToEnd() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        ValnezoSdk.trackEvent("videoPlayToEnd", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReplay() {
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        event.put("fullScreen", enteringFullScreen ? 1 : 0);
                        ValnezoSdk.trackEvent("videoReplay", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            if (enteringFullScreen) {
                playerView.enterFullScreen();
            }

            setContentView(playerView);

            // Playback starts at savedProgress, which is 0 unless an orientation change stored a
            // position in the intent.
            playerView.play(videoUrl, savedProgress, json);

            if (detailUrl == null || detailUrl.isEmpty()){
                // 不显示广告信息
                playerView.hideAdButton();
            }

            playerView.setControlListener(new VideoPlayerView.ControlListener() {
                @Override
                public void onClose() {
                    // Releasing the player stops playback before the activity finishes.
                    playerView.release();
                    finish();
                }

                @Override
                public void onEnterFullScreen(int currentPosition) {
                    // A wider-than-tall video, for example 1280 by 720, rotates to landscape and
                    // stores its position rather than resizing the view. A portrait or square one,
                    // including -1 by -1 when both extras are missing, enters full screen in
                    // place.
                    if (videoWidth > videoHeight) {
                        ImageDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ImageDetail.this.getIntent().putExtra("is_entering_video_fullscreen", true);
                        ImageDetail.this.getIntent().putExtra("saved_video_progress", currentPosition);
                    } else {
                        playerView.enterFullScreen();
                    }
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        event.put("fullScreen", 1);
                        ValnezoSdk.trackEvent("videoFullScreenTrigger", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onExitFullScreen(int currentPosition) {
                    // Leaving full screen depends on how this instance started, not on the video's
                    // shape. An instance created in rotated full screen goes back to portrait and
                    // stores its position, and any other instance calls exitFullScreen.
                    if (enteringFullScreen) {
                        ImageDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        ImageDetail.this.getIntent().putExtra("is_entering_video_fullscreen", false);
                        ImageDetail.this.getIntent().putExtra("saved_video_progress", currentPosition);
                    } else {
                        playerView.exitFullScreen();
                    }
                    try {
                        JSONObject event = new JSONObject();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("url", videoUrl);
                        event.put("fullScreen", 0);
                        ValnezoSdk.trackEvent("videoFullScreenTrigger", event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdButtonClicked() {
                    // An empty detail URL does nothing. Otherwise the page opens in
                    // DTWebViewActivity and the click is tracked as a string map instead of JSON.
                    if (!TextUtils.isEmpty(detailUrl)) {
                        Intent intent = new Intent(ImageDetail.this, DTWebViewActivity.class);
                        intent.putExtra("url", detailUrl);
                        intent.putExtra("session_id", sessionId);
                        intent.putExtra("gif_id", gifId);
                        intent.putExtra("video_url", videoUrl);
                        ImageDetail.this.startActivity(intent);

                        HashMap<String, String> event = new HashMap<>();
                        event.put("session_id", sessionId);
                        event.put("gif_id", gifId);
                        event.put("video_url", videoUrl);
                        event.put("video_detail_url", detailUrl);
                        ValnezoSdk.trackEventMap("videoAdButtonClicked", event);
                    }
                }
            });
            // Video setup ends here, so the GifPanel below is created only in GIF and page modes.
            return;
        } else {
            mode = Mode.PAGE;
            addParam("type", "page");
            addParam("url", url);
        }

        contentView = new GifPanel(this);
        setContentView(contentView);

        if (mode != Mode.VIDEO) {
            LinearLayout backButton = contentView.searchBar.backButton;
            backButton.setClickable(true);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar's back button acts like the system back key.
                    onBackPressed();
                }
            });
            if (mode == Mode.PAGE) {
                contentView.webView.setVisibility(View.VISIBLE);
                contentView.webView.loadUrl(url);
            } else if (mode == Mode.GIF) {
                // Each side is 2.5 times the gif_width or gif_height extra, but never less than
                // 120 dp. For example, a width of 100 gives 250, and on a screen where 120 dp is
                // 360 px, 360 is used.
                contentView.gifView.loadWithOptions(gifUrl, Math.max(Codec.dpToPx(this, 120.0F), (int) (getIntent().getIntExtra("gif_width", 0) * 2.5F)), Math.max(Codec.dpToPx(this, 120.0F), (int) (getIntent().getIntExtra("gif_height", 0) * 2.5F)), 0, false, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only page mode owns a WebView. GIF and video views are not paused or resumed by these
        // methods.
        if (mode == Mode.PAGE) {
            contentView.webView.resumeTimers();
            contentView.webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mode == Mode.PAGE) {
            contentView.webView.onPause();
            contentView.webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // This event is sent on every destroy in every mode, carrying whatever addParam stored in
        // onCreate.
        ValnezoSdk.trackEvent("openLandingPageSuccess", json);
        if (mode == Mode.PAGE) {
            contentView.webView.destroy();
        } else if (mode == Mode.VIDEO) {
            playerView.release();
        }
        super.onDestroy();
    }

    /**
     * A JSONException is only logged. Under org.json, a null value removes the key instead of
     * storing null, so a missing extra leaves the key out.
     */
    private void addParam(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain int constants stored in mode.
     */
    public static final class Mode {
        public static final int GIF = 1, PAGE = 2, VIDEO = 3;
    }
}
