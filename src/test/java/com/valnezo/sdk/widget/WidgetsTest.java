/*
 * Checks the SDK's view widgets under Robolectric. DTImageView loading, failing and retrying, and
 * its click opening either the detail screen or an ad's web target. The measuring rules of
 * DrawableFitView and DTThumbImageView. DTEditText reporting keyboard changes and driving an
 * animation controller. The @Before method starts the stubs, a fresh activity and the SDK once per
 * test, and each test builds its own views on that activity.
 */
package com.valnezo.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.valnezo.Stubs;
import com.valnezo.core.data.model.ImageItem;
import com.valnezo.core.data.model.ImageItemLabel;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.theme.style.MessageTipStyle;
import com.valnezo.sdk.ui.GifDrawable;
import com.valnezo.sdk.ui.animation.AnimationController;
import com.valnezo.sdk.ui.keyboard.KeyboardListener;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser.Status;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Base of every gif address loaded in these tests, and each test appends a file name to it.
     */
    private static final String IMG = "https://apis.stickersdk.example/private/v2/img/";
    private Activity activity;

    @Before
    public void start() throws Exception {
        Stubs.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
    }

    @Test
    public void imageViewShowsAGifAndOpensItsDetail() throws Exception {
        DTImageView view = new DTImageView(activity);
        activity.setContentView(view);
        List<String> outcomes = new ArrayList<>();
        // The arguments are session id, gif address, gif id, width, height and an outcome
        // listener. The status is LOADING right after the call.
        view.load("s1", IMG + "g1.gif", "g1", 160, 120, new DTOutcomeListener() {
            public void onSuccess() { outcomes.add("success"); }
            public void onFailure() { outcomes.add("failure"); }
        });
        assertEquals(Status.LOADING, view.getStatus());
        Stubs.waitFor("gif", () -> view.getStatus() == Status.READY);
        // A successful load reports to the listener exactly once.
        assertEquals(List.of("success"), outcomes);

        view.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(IMG + "g1.gif", detail.getStringExtra("gif_url"));
        assertEquals("g1", detail.getStringExtra("gif_id"));
        assertEquals("s1", detail.getStringExtra("session_id"));
        // The detail intent carries the address, gif id and session id, and the 160 x 120 load
        // size arrives halved, as 80 x 60.
        assertEquals(80, detail.getIntExtra("gif_width", 0));
        assertEquals(60, detail.getIntExtra("gif_height", 0));
    }

    @Test
    public void aMissingGifFailsAndATapLoadsItAgain() throws Exception {
        DTImageView view = new DTImageView(activity);
        activity.setContentView(view);
        // A null outcome listener is accepted.
        view.load("s1", IMG + "missing.gif", "x", 100, 100, null);
        Stubs.waitFor("failure", () -> view.getStatus() == Status.FAILED);
        // Tapping a failed view retries the load instead of opening the detail screen, so no
        // activity is started.
        view.performClick();
        assertEquals(Status.LOADING, view.getStatus());
        Stubs.waitFor("failure again", () -> view.getStatus() == Status.FAILED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another gif at another size resizes the laid-out view.
        View image = Stubs.find(view, DrawableFitView.class).get(0);
        assertEquals(100, image.getWidth());
        view.load("s1", IMG + "g1.gif", "g1", 160, 120, null);
        // Loading a 160 x 120 gif into a view laid out at 100 wide resizes it to the new size.
        Stubs.waitFor("new size", () -> image.getWidth() == 160 && image.getHeight() == 120);
    }

    /**
     * Builds an ad item of type 1 with two tips, a color for the second tip only, a click target,
     * tracking info and a green "AD" label.
     */
    private static ImageItem ad() {
        ImageItem item = new ImageItem();
        item.type = 1;
        item.ad = new ImageItem.Ad();
        item.ad.tips[0] = "dance 4";
        item.ad.tips[1] = "Try the new game";
        item.ad.tipColors[1] = 0xffff0000;
        item.ad.clickTarget = "https://example.org/ad";
        item.ad.trackInfo = "ad-g4";
        item.ad.label = new ImageItemLabel();
        item.ad.label.text = "AD";
        item.ad.label.backgroundColor = 0xff00ff00;
        return item;
    }

    @Test
    public void anAdItemShowsItsTipsAndBadgeAndOpensItsTarget() throws Exception {
        // Tip style whose primary and secondary text colors are told apart by the checks below.
        DTImageView.setMessageTipStyle(new MessageTipStyle() {
            public int getBackgroundColor() { return 0xff000000; }
            public int getPrimaryTextColor() { return 0xff123456; }
            public int getSecondaryTextColor() { return 0xff654321; }
        });
        DTImageView view = new DTImageView(activity);
        activity.setContentView(view);
        view.load("s1", IMG + "g4.gif", "g4", 100, 100, null);
        // Two ids are allocated, so only the second one is current, and an item delivered under
        // the first must be ignored.
        int stale = view.allocateRequestId();
        int current = view.allocateRequestId();
        view.loadIfCurrent(stale, ad());
        assertTrue("a stale item is dropped", Stubs.find(view, TextView.class).stream()
                .noneMatch(t -> "AD".contentEquals(t.getText())));
        view.loadIfCurrent(current, ad());

        TextView title = Stubs.text(view, "dance 4");
        assertEquals(View.VISIBLE, ((View) title.getParent()).getVisibility());
        // The first tip has no color set in ad(), and it takes the style's primary text color. The
        // second tip keeps its own red.
        assertEquals(0xff123456, title.getCurrentTextColor());
        assertEquals(0xffff0000, Stubs.text(view, "Try the new game").getCurrentTextColor());
        assertEquals(View.VISIBLE, Stubs.text(view, "AD").getVisibility());

        Stubs.waitFor("gif", () -> view.getStatus() == Status.READY);
        view.performClick();
        Intent target = shadowOf(activity).getNextStartedActivity();
        // Once the gif is ready, a tap on an ad opens DTWebViewActivity at the ad's click target
        // rather than the detail screen.
        assertEquals(DTWebViewActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("https://example.org/ad", target.getStringExtra("url"));
    }

    /**
     * Measures with the given specs and returns the measured width and height.
     */
    private int[] measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void viewsMeasureToTheirGif() throws Exception {
        GifDrawable wide = GifDrawable.create(IMG + "g24.gif", activity.getResources(), false, null, false, null, null);
        Stubs.waitFor("gif", wide::isReady);
        DrawableFitView fit = new DrawableFitView(activity);
        fit.setBackground(wide);
        int exact300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int exact100 = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // 121 x 63: the height follows an exact width; an exact height gives a width of at most 1.7 times.
        assertEquals(300 * 63 / 121, measure(fit, exact300, unspecified)[1]);
        // An exact height of 100 would give about 192 wide by aspect, so it is capped at 1.7 * 100
        // = 170.
        assertEquals(170, measure(fit, unspecified, exact100)[0]);
        // Neither exact: the gif's size in dp, within an AT_MOST limit.
        int[] free = measure(fit, MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), unspecified);
        // The AT_MOST limit caps the width from 121 to 100, while the height stays at 63 instead
        // of shrinking with it.
        assertEquals(100, free[0]);
        assertEquals(63, free[1]);

        DTThumbImageView thumb = new DTThumbImageView(activity);
        // With nothing loaded, the thumbnail measures 0 wide.
        assertEquals(0, measure(thumb, unspecified, unspecified)[0]);
        thumb.loadWithOptions(IMG + "g24.gif", 90, 45, 90, true, null);
        // The 90 x 45 size passed to loadWithOptions wins over an exact 300 x 300 spec.
        assertEquals(90, measure(thumb, exact300, exact300)[0]);
        assertEquals(45, thumb.getMeasuredHeight());
    }

    @Test
    public void editTextTellsEachKeyboardChangeOnceAndRedrawsWhileAnimating() {
        DTEditText edit = new DTEditText(activity);
        activity.setContentView(edit);
        List<String> heard = new ArrayList<>();
        DTEditTextBinder.setKeyboardListener(edit, new KeyboardListener() {
            public void onKeyboardShown() { heard.add("shown"); }
            public void onKeyboardHidden() { heard.add("hidden"); }
        });
        // The keyboard leaves the window a shorter visible frame than the screen.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        display.setHeight(screenHeight - 300);
        edit.getViewTreeObserver().dispatchOnGlobalLayout();
        // Two layouts with the display 300 px short yield a single "shown", and restoring the
        // height yields one "hidden".
        edit.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(screenHeight);
        edit.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("shown", "hidden"), heard);

        boolean[] animating = {true};
        DTEditTextBinder.setAnimationController(edit, new AnimationController() {
            public boolean isAnimating() { return animating[0]; }
            public void stop() { animating[0] = false; }
        });
        shadowOf(edit).clearWasInvalidated();
        edit.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // Drawing while the controller reports animating requests another draw.
        assertTrue(shadowOf(edit).wasInvalidated());
        ((android.view.ViewGroup) edit.getParent()).removeView(edit);
        // Removing the view from its parent calls stop on the controller.
        assertFalse("stopped when detached", animating[0]);
    }
}
