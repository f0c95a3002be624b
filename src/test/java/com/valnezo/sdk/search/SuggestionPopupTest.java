/*
 * Exercises the sticker suggestion popup bound to a DTStoreEditView. Each test calls
 * Stubs.server(), initializes and loads the store, lays out an anchor view next to the input, and
 * binds a SuggestionPopup to both. The first test covers typed queries: the strip opens, pages
 * when scrolled to its end, closes on no match and sends a pick through the store's send listener.
 * The second covers trending stickers shown while the keyboard is up. Both tests check the
 * recorded sendSticker event and destroy the store at the end.
 */
package com.valnezo.sdk.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valnezo.Stubs;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.widget.DTThumbImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionPopupTest {
    @Test
    public void typingSuggestsStickersThatPageAndSend() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoStore.initConfig(activity, Stubs.APP_ID, Stubs.SECRET);
        ValnezoStore.load();
        List<DTImage> sent = new ArrayList<>();
        // Only image sends are collected, since the assertions below look only at DTImage picks.
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            public void onSendDTImage(DTImage image) { sent.add(image); }
            public void onSendSticker(DTStoreSticker sticker) { }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View anchor = new View(activity);
        // The anchor is 300 px tall and sits above the input in the vertical layout, and bindInput
        // receives both views.
        root.addView(anchor, new LinearLayout.LayoutParams(-1, 300));
        DTStoreEditView input = new DTStoreEditView(activity);
        root.addView(input);
        activity.setContentView(root);
        SuggestionPopup suggestions = new SuggestionPopup(activity);
        suggestions.bindInput(input, anchor);

        input.setText("hi");
        Stubs.waitFor("stickers", () -> suggestions.popup.isShowing());
        View strip = suggestions.popup.getContentView();
        // The first page shows 8 stickers. Scrolling the strip far past its end asks for page 2,
        // which brings the total to 10 and ends paging, so hasMore turns false.
        assertEquals(8, Stubs.find(strip, DTThumbImageView.class).size());
        ((HorizontalScrollView) strip).scrollTo(100000, 0);
        Stubs.waitFor("page 2", () -> Stubs.find(strip, DTThumbImageView.class).size() == 10);
        assertFalse(suggestions.hasMore);

        // A query with no match must close the popup rather than show an empty strip.
        input.setText("nothing-like-this");
        Stubs.waitFor("no match closes it", () -> !suggestions.popup.isShowing());
        // A new query pages again after the last list ended, and the pick is reported with it.
        input.setText("hello");
        Stubs.waitFor("stickers again", () -> suggestions.popup.isShowing());
        ((HorizontalScrollView) strip).scrollTo(100000, 0);
        // Page 2 loads again for the new query even though the previous list had set hasMore
        // false, so each query starts paging afresh.
        Stubs.waitFor("its page 2", () -> Stubs.find(strip, DTThumbImageView.class).size() == 10);
        Stubs.find(strip, DTThumbImageView.class).get(0).performClick();
        assertEquals(1, sent.size());
        // A single pick sends exactly one image, clears the input, closes the popup and leaves
        // allowPopup false.
        assertEquals("hi 1", sent.get(0).text);
        assertEquals("", input.getText().toString());
        assertFalse(suggestions.popup.isShowing());
        assertFalse(suggestions.allowPopup);
        Stubs.waitForEvent("sendSticker");
        // The event for a typed query records trending 0, the current keyword, page 1 and the
        // picked sticker's id.
        assertTrue(Stubs.storedEvents().contains("{\"event_title\":\"sendSticker\",\"event_params\":"
                + "{\"trending\":0,\"keyword\":\"hello\",\"page\":1,\"sticker_id\":\"s1\"}}"));
        ValnezoStore.destroy();
    }

    @Test
    public void theKeyboardShowsTrendingStickersUntilOneIsSent() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoStore.initConfig(activity, Stubs.APP_ID, Stubs.SECRET);
        ValnezoStore.load();
        LinearLayout root = new LinearLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new LinearLayout.LayoutParams(-1, 100));
        DTStoreEditView input = new DTStoreEditView(activity);
        root.addView(input);
        activity.setContentView(root);
        SuggestionPopup suggestions = new SuggestionPopup(activity);
        suggestions.bindInput(input, anchor);
        input.requestFocus();
        // With hasMore forced false, the keyboard-driven trending list must still page on its own.
        suggestions.hasMore = false; // an earlier list ended

        // The keyboard shortens the host's layout (adjustResize).
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, 150));
        // With the input focused and the host shortened, the popup opens in searchMode and shows
        // trending stickers without any typed text.
        Stubs.waitFor("trending stickers", () -> suggestions.popup.isShowing());
        assertTrue(suggestions.searchMode);
        View strip = suggestions.popup.getContentView();
        ((HorizontalScrollView) strip).scrollTo(100000, 0);
        // Scrolling to the end pages the trending list up to 14 stickers.
        Stubs.waitFor("to the end", () -> Stubs.find(strip, DTThumbImageView.class).size() == 14);
        Stubs.find(strip, DTThumbImageView.class).get(0).performClick();
        Stubs.waitForEvent("sendSticker");
        assertTrue(Stubs.storedEvents().contains("{\"event_title\":\"sendSticker\",\"event_params\":"
                + "{\"trending\":1,\"keyword\":\"\",\"page\":1,\"sticker_id\":\"s1\"}}"));
        long sentAt = System.currentTimeMillis();
        // Half a second passes with the keyboard still up, and the popup must stay closed after
        // the send.
        Stubs.waitFor("frames with the keyboard up", () -> System.currentTimeMillis() > sentAt + 500);
        assertFalse(suggestions.popup.isShowing());

        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // allowPopup only comes back once the host is full height again, meaning the keyboard is
        // gone.
        Stubs.waitFor("keyboard hidden", () -> suggestions.allowPopup);

        // The keyboard closing before the first trending page arrives keeps the popup closed.
        KeyboardListener keyboard = new KeyboardListener(suggestions, input, anchor);
        // Clearing results and driving the listener by hand makes the keyboard close before the
        // first trending page arrives. After that page lands and 300 ms pass, the popup must still
        // be closed.
        suggestions.results = null;
        keyboard.onKeyboardShown(0);
        keyboard.onKeyboardHidden();
        Stubs.waitFor("trending page", () -> suggestions.results != null);
        long arrived = System.currentTimeMillis();
        Stubs.waitFor("its frames", () -> System.currentTimeMillis() > arrived + 300);
        assertFalse(suggestions.popup.isShowing());
        ValnezoStore.destroy();
    }
}
