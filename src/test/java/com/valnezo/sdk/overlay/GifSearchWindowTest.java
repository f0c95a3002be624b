/*
 * Drives the gif search overlay end to end under Robolectric. Each test calls Stubs.server(),
 * builds a fresh activity, initializes the SDK and shows a GifSearchWindow, then inspects the
 * grid, keyword chips and texts inside window.gifPanel. The first test covers trending paging,
 * keyword search, a pending page racing a new search, and a pick that reaches the image send
 * listener and closes the window. The others cover an empty search, a refused load, and the
 * panel's placement over the keyboard. Loads are asynchronous, so every check on loaded content
 * goes through Stubs.waitFor.
 */
package com.valnezo.sdk.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.GridView;

import com.valnezo.Stubs;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser.Status;
import com.valnezo.sdk.widget.DTThumbImageView;
import com.valnezo.sdk.widget.view.GifSearchView;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifSearchWindowTest {
    @Test
    public void showsTrendingSearchesPagesAndHandsOnAPick() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        List<DTImage> sent = new ArrayList<>();
        // Collects every image a pick hands out, so the end of the test can check that exactly one
        // send happened and which item it was.
        SdkCore.setImageSendListener(sent::add);

        GifSearchWindow window = new GifSearchWindow(activity);
        window.show();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GridView grid = Stubs.find(window.gifPanel, GridView.class).get(0);
        // Trending page 1 holds 30 items, and the adapter count reaching 30 is how the test knows
        // it has landed.
        Stubs.waitFor("trending", () -> grid.getAdapter().getCount() == 30);
        Stubs.waitFor("hot keywords", () -> Stubs.find(window.gifPanel, android.widget.TextView.class).stream()
                .anyMatch(v -> "cat".contentEquals(v.getText())));
        DTThumbImageView first = Stubs.find(grid, DTThumbImageView.class).get(0);
        // Waits until the first cell shows a loaded thumbnail before paging is triggered.
        Stubs.waitFor("thumbnail", () -> first.getStatus() == Status.READY);

        // The last cell coming into view loads trending page 2 (14 more, which ends paging).
        grid.setSelection(29);
        Stubs.waitFor("page 2", () -> grid.getAdapter().getCount() == 44);
        // 30 + 14 = 44 items, and a second page of only 14 is expected to leave noMore set.
        assertTrue(window.noMore);

        // Tapping the hot keyword chip starts a search, and hasMore turning false marks that its
        // single page of 10 has arrived.
        Stubs.text(window.gifPanel, "cat").performClick();
        Stubs.waitFor("search", () -> !window.hasMore);
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            // Every result begins with the keyword, which shows the trending items were replaced
            // rather than appended to.
            assertTrue(((GifItem) grid.getAdapter().getItem(i)).text.startsWith("cat"));
        }
        // A new search while the last keyword's next page is on its way still starts at page 1.
        window.gifPanel.callback.loadMore();
        window.gifPanel.callback.onKeywordSearch("dog");
        // The sleep gives the earlier loadMore reply time to come back, so the page check below
        // would catch it if it overwrote the new search's state.
        Thread.sleep(1000);
        Stubs.waitFor("new search", () -> "dog".equals(window.lastKeyword));
        // Page 1 shows that the late reply for the old keyword did not advance the new search.
        assertEquals(1, window.page);

        // Picking position 2 must send that same item, matched by id, and remove the whole
        // GifSearchView from the decor view.
        grid.performItemClick(null, 2, 2);
        assertEquals(1, sent.size());
        assertEquals(((GifItem) grid.getAdapter().getItem(2)).id, sent.get(0).id);
        assertTrue("closed", Stubs.find(decor, GifSearchView.class).isEmpty());
    }

    @Test
    public void aSearchWithNoMatchShowsAnEmptyGrid() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        GifSearchWindow window = new GifSearchWindow(activity);
        window.show();
        GridView grid = Stubs.find(window.gifPanel, GridView.class).get(0);
        Stubs.waitFor("trending", () -> grid.getAdapter().getCount() == 30);

        // Searches through the panel callback directly instead of a chip, using a keyword that
        // matches nothing.
        window.gifPanel.callback.onKeywordSearch("nothing-like-this");
        Stubs.waitFor("search", () -> !window.hasMore);
        assertEquals(0, grid.getAdapter().getCount());
        Stubs.text(window.gifPanel, "No gifs found");
        // An empty result leaves nothing to page, so canLoadMore reports false.
        assertFalse(window.gifPanel.callback.canLoadMore());
        window.dismiss();
        // dismiss detaches the panel's container from its parent.
        assertNull(((android.view.View) window.gifPanel.getParent()).getParent());
    }

    @Test
    public void aRefusedLoadShowsAFailureText() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown app id and secret get the loads refused, and the panel must visibly show its
        // failure text.
        ValnezoSdk.init(activity, "unknown-app", "no-secret");
        GifSearchWindow window = new GifSearchWindow(activity);
        window.show();
        Stubs.waitFor("failure text", () -> Stubs.find(window.gifPanel, android.widget.TextView.class).stream()
                .anyMatch(v -> "Couldn't load gifs".contentEquals(v.getText()) && v.isShown()));
    }

    /**
     * Returns the view's bottom edge in screen coordinates, computed as its top y from
     * getLocationOnScreen plus its height.
     */
    private static int bottomOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1] + view.getHeight();
    }

    @Test
    public void theKeyboardLiftsThePanelRightAboveIt() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        // The host's layout, which the keyboard shortens (adjustResize).
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        GifSearchWindow window = new GifSearchWindow(activity);
        window.show();
        HorizontalScrollView chips = Stubs.find(window.gifPanel, HorizontalScrollView.class).get(0);
        // The panel must be laid out before its resting bottom is recorded as the reference for
        // when the keyboard goes away.
        Stubs.waitFor("laid out", () -> window.gifPanel.getHeight() > 0);
        int screenBottom = bottomOnScreen(window.gifPanel);

        // Shrinking the host to 150 px acts as the keyboard opening. The panel must then move so
        // its bottom meets the host's bottom, and the chip row is hidden.
        host.setLayoutParams(new FrameLayout.LayoutParams(-1, 150));
        Stubs.waitFor("panel above the keyboard", () -> bottomOnScreen(window.gifPanel) == bottomOnScreen(host));
        assertEquals(View.GONE, chips.getVisibility());

        host.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // A full-height host must bring the panel back to the recorded bottom and show the chips
        // again.
        Stubs.waitFor("panel back at the bottom", () -> bottomOnScreen(window.gifPanel) == screenBottom);
        assertEquals(View.VISIBLE, chips.getVisibility());
    }
}
