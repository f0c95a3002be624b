/*
 * Robolectric tests that drive ValnezoStore through one Activity. Setup configures the store with
 * the test app id and secret, loads it, sets a user and records every sent DTImage or
 * DTStoreSticker in `sent`. Teardown destroys the store after each test. The tests cover how
 * access tokens are granted, stored and reused, emoji and sticker taps on the keyboard, a gif pick
 * in the popup, an image view with its ad badge, and the failures caused by a refused secret.
 * Results that come from other threads are awaited with Stubs.waitFor.
 */
package com.valnezo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnezo.Stubs;
import com.valnezo.sdk.SdkClient;
import com.valnezo.sdk.callback.StickerListCallback;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.melink.baseframe.model.GifItem;
import com.melink.baseframe.model.Sticker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValnezoStoreTest {
    private Activity activity;
    /**
     * Both listener methods add to this one list, so a test reads the first pick with sent.get(0)
     * whatever its type. JUnit makes a new test instance for each test, so the list starts empty
     * every time.
     */
    private final List<Object> sent = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Stubs.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoStore.initConfig(activity, Stubs.APP_ID, Stubs.SECRET);
        ValnezoStore.load();
        // Only the id, name and gender are given; address, email and phone are left null.
        ValnezoStore.setUserInfo("u7", "Kim", DTGender.MALE, null, null, null, null);
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            public void onSendDTImage(DTImage image) { sent.add(image); }
            public void onSendSticker(DTStoreSticker sticker) { sent.add(sticker); }
        });
    }

    @After
    public void stop() {
        // ValnezoStore is used through static calls, so it is torn down after every test to keep
        // one test's setup out of the next.
        ValnezoStore.destroy();
    }

    @Test
    public void aTokenIsGrantedKeptReusedAndRefreshed() throws Exception {
        AccessTokenProvider provider = AccessTokenProvider.current();
        // A return of 0 means a valid token is held, the same rule ApiClient relies on. The grant
        // also writes the token to the "accessToken" preferences, with an expiry time later than
        // now.
        assertEquals(0, provider.grantAccessToken());
        String first = provider.token.accessToken;
        SharedPreferences disk = activity.getSharedPreferences("accessToken", 0);
        assertEquals(first, disk.getString("token", null));
        assertTrue(disk.getLong("expiretime", 0) > System.currentTimeMillis());

        // A second grant while the token is still in memory must keep the same token.
        assertEquals(0, provider.grantAccessToken());
        assertEquals(first, provider.token.accessToken);
        // Memory is lost: the token on disk is still valid.
        provider.token = null;
        assertEquals(0, provider.grantAccessToken());
        assertEquals(first, provider.token.accessToken);

        // Expired on disk and in memory: a new one comes from the server.
        disk.edit().putLong("expiretime", System.currentTimeMillis() - 1000).commit();
        provider.token = null;
        assertEquals(0, provider.grantAccessToken());
        // The expired token is replaced both in memory and on disk.
        assertNotEquals(first, provider.token.accessToken);
        assertNotEquals(first, disk.getString("token", null));
    }

    @Test
    public void keyboardStickersAndEmojisReachTheHost() throws Exception {
        DTStoreEditView edit = new DTStoreEditView(activity);
        DTStoreKeyboard keyboard = new DTStoreKeyboard(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(edit);
        root.addView(keyboard);
        activity.setContentView(root);
        // The set mixes a String and an Integer code point. Per the keyboard core's load, an
        // Integer becomes text through Character.toChars, so 0x1F44D yields the surrogate pair
        // that the tap at 1003 looks for.
        ValnezoStore.setUnicodeEmojiSet(new Object[] {"\uD83D\uDE00", 0x1F44D});
        ValnezoStore.setUnicodeEmojiTabIconProvider(() -> new ColorDrawable(0xffffcc00));
        ValnezoStore.setKeyboard(keyboard);
        ValnezoStore.setEditText(edit);

        Stubs.text(keyboard, "\uD83D\uDC4D").performClick();
        // The edit view starts empty, so inserting at the cursor leaves the emoji as its whole
        // text.
        assertEquals("\uD83D\uDC4D", edit.getText().toString());
        // The sticker row fills only after a background fetch posts back to the main thread, so
        // the test waits for a "hi 1" cell before tapping it.
        Stubs.waitFor("sticker package", () -> Stubs.find(keyboard, android.widget.TextView.class).stream()
                .anyMatch(v -> "hi 1".contentEquals(v.getText())));
        Stubs.text(keyboard, "hi 1").performClick();
        // An emoji tap only types text and sends nothing, so the sticker is the first entry in
        // sent.
        DTStoreSticker sticker = (DTStoreSticker) sent.get(0);
        assertEquals("s1", sticker.guid);
        assertEquals("hi 1", sticker.name);
    }

    @Test
    public void theGifPopupShowsTrendingAndAPickReachesTheHost() throws Exception {
        ValnezoStore.showValnezoPopup(activity);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = Stubs.find(popup.getContentView(), GridView.class).get(0);
        // The grid fills asynchronously; the test waits until its adapter holds 30 items.
        Stubs.waitFor("trending", () -> grid.getAdapter().getCount() == 30);
        // The same index is passed as both position and id.
        grid.performItemClick(null, 3, 3);
        DTImage image = (DTImage) sent.get(0);
        assertEquals(((GifItem) grid.getAdapter().getItem(3)).id, image.id);
        assertNotNull(image.url);
        // Picking a gif closes the popup as well as sending the image.
        assertFalse(popup.isShowing());
    }

    @Test
    public void loadImageIntoShowsTheGifAndItsAdItem() throws Exception {
        DTImageView view = new DTImageView(activity);
        activity.setContentView(view);
        ValnezoStore.loadImageInto(view, "https://apis.stickersdk.example/private/v2/img/g4.gif", "g4", 120, 120);
        Stubs.waitFor("gif", () -> view.getStatus() == IDTImageDrawableUser.Status.READY);
        Stubs.waitFor("ad badge", () -> Stubs.find(view, android.widget.TextView.class).stream()
                .anyMatch(v -> "AD".contentEquals(v.getText()) && v.getVisibility() == android.view.View.VISIBLE));
        Stubs.text(view, "Try the new game");
    }

    @Test
    public void aRefusedTokenFailsTheGrantAndTheStickerCalls() throws Exception {
        AccessTokenProvider provider = AccessTokenProvider.current();
        // SdkClient.appSecret is static. A wrong value makes the token grant fail, and the finally
        // block restores it so later tests run with the right secret even when an assertion here
        // fails.
        SdkClient.appSecret = "wrong-secret";
        try {
            assertEquals(500, provider.grantAccessToken());
            // The call's return value and the provider's errorCode are separate values: the test
            // expects 500 from the grant and 40001 kept in errorCode.
            assertEquals(40001, provider.errorCode);
            // A one-element array lets the anonymous callback record the failure from another
            // thread.
            boolean[] failed = {false};
            SdkClient.loadTrendingStickers(1, 8, new StickerListCallback() {
                public void onResult(ArrayList<Sticker> stickers) { }
                public void onError() { failed[0] = true; }
            });
            Stubs.waitFor("error", () -> failed[0]);
        } finally {
            SdkClient.appSecret = Stubs.SECRET;
        }
    }
}
