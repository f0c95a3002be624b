/*
 * Exercises SuggestController, which shows a strip of gif suggestions above an EditText. Each test
 * calls Stubs.server(), initializes the SDK, lays out an anchor view with the input, and attaches
 * a controller to both. The first test follows typed queries through opening, paging, closing on
 * no match, and a pick that reaches the image send listener and records a sendSuggestedGif event.
 * The second follows the default gifs shown when the keyboard rises over an empty input and hidden
 * when it goes away.
 */
package com.valnezo.sdk.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valnezo.Stubs;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.widget.DTThumbImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestControllerTest {
    @Test
    public void typingSuggestsGifsThatPageAndSend() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        List<DTImage> sent = new ArrayList<>();
        SdkCore.setImageSendListener(sent::add);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View anchor = new View(activity);
        root.addView(anchor, new LinearLayout.LayoutParams(-1, 300));
        EditText input = new EditText(activity);
        root.addView(input);
        activity.setContentView(root);
        SuggestController controller = new SuggestController(activity);
        // attach takes the input together with the anchor view that sits above it in the vertical
        // layout.
        controller.attach(input, anchor);

        input.setText("cat");
        Stubs.waitFor("suggestions", () -> controller.popup.isShowing());
        View strip = controller.popup.getContentView();
        assertEquals(8, Stubs.find(strip, DTThumbImageView.class).size());
        // displayedQuery names the query the visible strip belongs to.
        assertEquals("cat", controller.displayedQuery);

        HorizontalScrollView scroll = (HorizontalScrollView) strip;
        scroll.scrollTo(100000, 0);
        Stubs.waitFor("page 2", () -> Stubs.find(strip, DTThumbImageView.class).size() == 10);
        // 8 + 2 = 10 items, and the short second page ends paging by clearing hasMore.
        assertFalse(controller.hasMore);

        input.setText("nothing-like-this");
        Stubs.waitFor("no match closes it", () -> !controller.popup.isShowing());

        // A new query pages again after the last list ended, and the pick is reported with it.
        input.setText("dance");
        Stubs.waitFor("suggestions again", () -> controller.popup.isShowing());
        scroll.scrollTo(100000, 0);
        // The new query pages again even though the previous list had ended.
        Stubs.waitFor("its page 2", () -> Stubs.find(strip, DTThumbImageView.class).size() == 10);
        Stubs.find(strip, DTThumbImageView.class).get(1).performClick();
        assertEquals(1, sent.size());
        // Picking the second item sends exactly it, closes the popup and clears the input.
        assertEquals("dance 12", sent.get(0).text);
        assertFalse(controller.popup.isShowing());
        assertEquals("", input.getText().toString());
        Stubs.waitForEvent("sendSuggestedGif");
        // The event records trending 0, the typed keyword, page 1 and the picked gif's id.
        assertTrue(Stubs.storedEvents().contains("{\"event_title\":\"sendSuggestedGif\",\"event_params\":"
                + "{\"trending\":0,\"keyword\":\"dance\",\"page\":1,\"gif_id\":\"g12\"}}"));
    }

    @Test
    public void theKeyboardOverAnEmptyInputShowsTheDefaultGifs() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        LinearLayout root = new LinearLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new LinearLayout.LayoutParams(-1, 100));
        EditText input = new EditText(activity);
        root.addView(input);
        activity.setContentView(root);
        SuggestController controller = new SuggestController(activity);
        controller.attach(input, anchor);
        input.requestFocus();
        // With hasMore forced false, the default list must still page on its own.
        controller.hasMore = false; // an earlier list ended

        // The keyboard shortens the host's layout (adjustResize).
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, 150));
        Stubs.waitFor("default gifs", () -> controller.popup.isShowing());
        // showingSuggestions is set while the strip holds the default gifs for an empty input.
        assertTrue(controller.showingSuggestions);
        View strip = controller.popup.getContentView();
        assertEquals(8, Stubs.find(strip, DTThumbImageView.class).size());
        ((HorizontalScrollView) strip).scrollTo(100000, 0);
        // Scrolling to the end adds a second page of 8, for 16 in total.
        Stubs.waitFor("page 2", () -> Stubs.find(strip, DTThumbImageView.class).size() == 16);

        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Restoring the host's full height means the keyboard is gone, and that alone closes the
        // popup.
        Stubs.waitFor("keyboard hidden closes it", () -> !controller.popup.isShowing());

        // The keyboard closing before the first default page arrives keeps the popup closed.
        KeyboardHandler keyboard = new KeyboardHandler(controller, input, anchor);
        // Clearing items and calling the handler by hand makes the keyboard close before the first
        // default page arrives. After that page lands and 300 ms pass, the popup must still be
        // closed.
        controller.items = null;
        keyboard.onKeyboardShown(0);
        keyboard.onKeyboardHidden();
        Stubs.waitFor("default page", () -> controller.items != null);
        long arrived = System.currentTimeMillis();
        Stubs.waitFor("its frames", () -> System.currentTimeMillis() > arrived + 300);
        assertFalse(controller.popup.isShowing());
    }
}
