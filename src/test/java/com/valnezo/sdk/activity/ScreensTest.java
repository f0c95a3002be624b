/*
 * Covers ImageDetail in its three modes, chosen by which extra the intent carries (gif_url, url or
 * video_url), and DTWebViewActivity, with the SDK and stub server started before each test. Each
 * test builds the activity with Robolectric, finds views by type or shown text, and checks events
 * stored by the SDK through Stubs.waitForEvent.
 */
package com.valnezo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.valnezo.Stubs;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser.Status;
import com.valnezo.sdk.widget.DTThumbImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void start() throws Exception {
        Stubs.server();
        ValnezoSdk.init(RuntimeEnvironment.getApplication(), Stubs.APP_ID, Stubs.SECRET);
    }

    /**
     * Every mode shares this session id and gif id; the gif id g1 later shows up in the
     * landing-page event.
     */
    private static Intent detail() {
        return new Intent(RuntimeEnvironment.getApplication(), ImageDetail.class).putExtra("session_id", "s1")
                .putExtra("gif_id", "g1");
    }

    @Test
    public void gifModeShowsTheGifEnlargedAndBackCloses() throws Exception {
        Intent intent = detail().putExtra("gif_url", "https://apis.stickersdk.example/private/v2/img/g1.gif")
                .putExtra("gif_width", 80).putExtra("gif_height", 60);
        ActivityController<ImageDetail> controller = Robolectric.buildActivity(ImageDetail.class, intent).setup();
        ImageDetail activity = controller.get();
        View content = activity.findViewById(android.R.id.content);
        DTThumbImageView gif = Stubs.find(content, DTThumbImageView.class).get(0);
        // The image loads over the network, so its size is checked only once its status is READY.
        Stubs.waitFor("gif", () -> gif.getStatus() == Status.READY);
        // 80 x 60 at 2.5 times (at least 120 dp).
        assertEquals(200, gif.getMeasuredWidth());
        assertEquals(150, gif.getMeasuredHeight());

        ((View) Stubs.text(content, "‹ Back").getParent()).performClick();
        // Clicking the label's parent, which is the button layout, finishes the activity.
        assertTrue(activity.isFinishing());
        // After the screen is torn down, the landing-page success event carrying g1 is expected
        // among the stored events.
        controller.pause().stop().destroy();
        Stubs.waitForEvent("openLandingPageSuccess");
        assertTrue(Stubs.storedEvents().stream().anyMatch(e -> e.contains("openLandingPageSuccess") && e.contains("g1")));
    }

    @Test
    public void pageModeLoadsTheUrl() {
        ImageDetail activity = Robolectric.buildActivity(ImageDetail.class,
                detail().putExtra("url", "https://example.org/page")).setup().get();
        // With only url set, the page mode shows a visible WebView loading that address.
        WebView web = Stubs.find(activity.findViewById(android.R.id.content), WebView.class).get(0);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoModePlaysFromTheSavedPositionAndReportsItsControls() throws Exception {
        Intent intent = detail().putExtra("video_url", "https://example.org/v.mp4").putExtra("video_width", 640)
                .putExtra("video_height", 360).putExtra("saved_video_progress", 1500)
                .putExtra("video_detail_url", "https://example.org/detail");
        ActivityController<ImageDetail> controller = Robolectric.buildActivity(ImageDetail.class, intent).setup();
        ImageDetail activity = controller.get();
        View content = activity.findViewById(android.R.id.content);
        VideoView video = Stubs.find(content, VideoView.class).get(0);
        ShadowVideoView player = shadowOf(video);
        assertEquals("https://example.org/v.mp4", player.getVideoURIString());
        // The video starts at the saved_video_progress of 1500 ms and is in the started state
        // right after setup.
        assertEquals(1500, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Pause, end of playback and replay each store their own event.
        Stubs.text(content, "Pause").performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        Stubs.waitForEvent("videoPauseButtonClicked");
        // The completion callback is called by hand to play the video to its end, which shows the
        // Replay button.
        player.getOnCompletionListener().onCompletion(null);
        Stubs.waitForEvent("videoPlayToEnd");
        Stubs.text(content, "Replay").performClick();
        Stubs.waitForEvent("videoReplay");

        // Landscape video: full screen turns the screen and keeps the position for the restart.
        Stubs.text(content, "Full screen").performClick();
        // 640 is wider than 360, so landscape is requested, and the flag is written into the
        // activity's own intent.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getIntent().getBooleanExtra("is_entering_video_fullscreen", false));
        Stubs.waitForEvent("videoFullScreenTrigger");

        // Details opens DTWebViewActivity on the video_detail_url.
        Stubs.text(content, "Details").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/detail", next.getStringExtra("url"));
        Stubs.waitForEvent("videoAdButtonClicked");
        // Closed another way than by its close button, the screen still stops the player.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }

    @Test
    public void webScreenLoadsHttpsAndHandsOtherSchemesToApps() {
        List<String> heard = new ArrayList<>();
        // The listener is a static field of DTWebViewActivity, so it is set before the activity is
        // built.
        DTWebViewActivity.listener = new DTWebViewActivity.LoadListener() {
            public void onLoadStart() { heard.add("start"); }
            public void onLoadFinish() { heard.add("finish"); }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTWebViewActivity.class)
                .putExtra("url", "https://example.org/a");
        DTWebViewActivity activity = Robolectric.buildActivity(DTWebViewActivity.class, intent).setup().get();
        WebView web = Stubs.find(activity.findViewById(android.R.id.content), WebView.class).get(0);
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        // The title bar's background is checked as a ColorDrawable of this exact colour.
        assertEquals(0xff2e2e2e, ((android.graphics.drawable.ColorDrawable) activity.searchBar.getBackground()).getColor());

        // Page start and finish are driven by calling the WebViewClient directly, and the listener
        // hears them in that order.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/a", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/a");
        assertEquals(List.of("start", "finish"), heard);

        // A browsable mailto intent with one registered app lets the client hand the link to that
        // app instead of loading it.
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@example.org"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        // true means the WebView does not load the link; the started intent keeps the mailto data
        // and names no component, so the system picks the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.org"));
        Intent started = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:a@example.org"), started.getData());
        assertNull(started.getComponent());

        ((View) Stubs.text(activity.searchBar, "‹ Back").getParent()).performClick();
        // The web screen's back button finishes it too.
        assertTrue(activity.isFinishing());
    }
}
