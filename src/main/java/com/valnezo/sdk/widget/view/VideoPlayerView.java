/*
 * Builds a black FrameLayout holding a centred VideoView, a top bar (close, title, details) and a
 * bottom bar (play/pause, replay, full screen), with all five buttons routed through one click
 * listener. Play, pause and replay act on the VideoView directly and then tell the
 * PlaybackListener. Full screen, close and details only reach the ControlListener, which has to be
 * set with setControlListener or those clicks do nothing. The full-screen flag changes only in
 * enterFullScreen and exitFullScreen, so which callback the next full-screen click fires depends
 * on the receiver having called one of them.
 */
package com.valnezo.sdk.widget.view;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A VideoView with its controls: play/pause, replay at the end, full screen, close and an ad
 * button. Playback actions go to the PlaybackListener, screen actions to the ControlListener.
 */
public class VideoPlayerView extends FrameLayout {
	public interface PlaybackListener {
		void onPauseClicked();

		void onPlayClicked();

		void onPlayToEnd();

		void onReplay();
	}

	public interface ControlListener {
		void onClose();

		void onEnterFullScreen(int currentPosition);

		void onExitFullScreen(int currentPosition);

		void onAdButtonClicked();
	}

	private final Activity activity;
	private final PlaybackListener playbackListener;
	private ControlListener controlListener;
	/**
	 * Package-private, so code in the same package can reach the video and the buttons directly.
	 */
	final VideoView videoView;
	final Button playButton;
	final Button replayButton;
	final Button fullScreenButton;
	final Button closeButton;
	final Button adButton;
	/**
	 * Read by the full-screen click to choose between enter and exit; the click itself never
	 * changes it.
	 */
	private boolean fullScreen = false;

	public VideoPlayerView(Activity activity, int width, int height, String title, PlaybackListener listener) {
		super(activity);
		this.activity = activity;
		this.playbackListener = listener;
		setBackgroundColor(Color.BLACK);

		videoView = new VideoView(activity);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// Keeps the video's aspect ratio across the display width: a 640 x 360 video on a 1080 px
		// wide display gets 1080 * 360 / 640 = 607 px (integer division). With a zero or negative
		// size the height stays WRAP_CONTENT.
		if (width > 0 && height > 0) {
			videoParams.height = activity.getResources().getDisplayMetrics().widthPixels * height / width;
		}
		addView(videoView, videoParams);
		// At the end of playback the play button reads Play, so a later click starts the video
		// again, and the replay button appears.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setText("Play");
				replayButton.setVisibility(VISIBLE);
				playbackListener.onPlayToEnd();
			}
		});

		LinearLayout top = new LinearLayout(activity);
		closeButton = button("Close");
		top.addView(closeButton);
		TextView titleView = new TextView(activity);
		titleView.setTextColor(Color.WHITE);
		titleView.setText(title);
		// Zero width with weight 1 gives the title whatever room the two buttons leave.
		top.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		adButton = button("Details");
		top.addView(adButton);
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottom = new LinearLayout(activity);
		// Labelled Pause from the start, matching the playing state that play() leaves the video
		// in.
		playButton = button("Pause");
		bottom.addView(playButton);
		replayButton = button("Replay");
		replayButton.setVisibility(GONE);
		bottom.addView(replayButton);
		fullScreenButton = button("Full screen");
		bottom.addView(fullScreenButton);
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		OnClickListener clicks = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlaying, not the label, decides whether this click pauses or starts.
				if (v == playButton) {
					if (videoView.isPlaying()) {
						videoView.pause();
						playButton.setText("Play");
						playbackListener.onPauseClicked();
					} else {
						videoView.start();
						playButton.setText("Pause");
						playbackListener.onPlayClicked();
					}
				} else if (v == replayButton) {
					// Replay hides itself, rewinds to 0 and starts again, with the play button
					// back to Pause.
					replayButton.setVisibility(GONE);
					videoView.seekTo(0);
					videoView.start();
					playButton.setText("Pause");
					playbackListener.onReplay();
				} else if (controlListener == null) {
					return;
				} else if (v == fullScreenButton) {
					// Both directions hand over the current position in milliseconds and leave the
					// flag unchanged, since only enterFullScreen or exitFullScreen sets it.
					if (fullScreen) {
						controlListener.onExitFullScreen(videoView.getCurrentPosition());
					} else {
						controlListener.onEnterFullScreen(videoView.getCurrentPosition());
					}
				} else if (v == closeButton) {
					controlListener.onClose();
				} else if (v == adButton) {
					controlListener.onAdButtonClicked();
				}
			}
		};
		// One shared listener serves all five buttons and tells them apart by identity.
		for (Button b : new Button[] {playButton, replayButton, fullScreenButton, closeButton, adButton}) {
			b.setOnClickListener(clicks);
		}
	}

	private Button button(String text) {
		Button b = new Button(activity);
		b.setText(text);
		return b;
	}

	/** Starts the video at startMs; the start position goes into the screen's report. */
	public void play(String url, int startMs, JSONObject report) {
		// The start position goes into the report first; a JSONException there is only printed,
		// and playback still goes on.
		try {
			report.put("start_position", startMs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		videoView.setVideoURI(Uri.parse(url));
		// Seeking before start makes playback begin at startMs, for example 1500 ms for a saved
		// position.
		videoView.seekTo(startMs);
		videoView.start();
	}

	public void enterFullScreen() {
		fullScreen = true;
		fullScreenButton.setText("Exit full screen");
		// FLAG_FULLSCREEN hides the status bar for the activity's window; exitFullScreen clears
		// the same flag.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exitFullScreen() {
		fullScreen = false;
		fullScreenButton.setText("Full screen");
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void hideAdButton() {
		adButton.setVisibility(GONE);
	}

	/**
	 * Stops playback and releases the VideoView's media.
	 */
	public void release() {
		videoView.stopPlayback();
	}

	/**
	 * May be set after construction or replaced; passing null turns the screen actions off again.
	 */
	public void setControlListener(ControlListener listener) {
		controlListener = listener;
	}
}
