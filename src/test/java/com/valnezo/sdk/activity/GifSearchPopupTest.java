/*
 * Drives GifSearchWindow end to end against the stub server: trending gifs, paging on scroll, a
 * hot keyword search, a search that overtakes a page load, moving the grid above the keyboard, and
 * handing a picked gif to the image send listener.
 */
package com.valnezo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.valnezo.Stubs;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.model.DTImage;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class GifSearchPopupTest {
    @Test
    public void showsTrendingSearchesPagesAndHandsOnAPick() throws Exception {
        Stubs.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.init(activity, Stubs.APP_ID, Stubs.SECRET);
        List<DTImage> sent = new ArrayList<>();
        // Gifs sent through the SDK are collected here.
        SdkCore.setImageSendListener(sent::add);

        GifSearchWindow window = new GifSearchWindow(activity);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        GridView grid = Stubs.find(window.gridView, GridView.class).get(0);
        Stubs.waitFor("trending", () -> grid.getAdapter().getCount() == 30);
        // Selecting the last of 30 items asks for the next page, and the stub's second page brings
        // the total to 44.
        grid.setSelection(29);
        Stubs.waitFor("page 2", () -> grid.getAdapter().getCount() == 44);

        // The keyword chips are TextViews inside the grid view, so the test waits until one reads
        // dance.
        Stubs.waitFor("hot keywords", () -> Stubs.find(window.gridView, android.widget.TextView.class).stream()
                .anyMatch(v -> "dance".contentEquals(v.getText())));
        Stubs.text(window.gridView, "dance").performClick();
        Stubs.waitFor("search", () -> !window.trendingMode);
        // The search replaces the trending list with 10 results, each with text starting with
        // dance or party.
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(((GifItem) grid.getAdapter().getItem(0)).text.matches("(dance|party) .*"));
        // A new search while the last query's next page is on its way still starts at page 1.
        window.gridView.listenerRef.get().loadMore();
        window.gridView.listenerRef.get().search("dog");
        // The pause gives the page request time to come back, so a late page would be seen.
        Thread.sleep(1000);
        Stubs.waitFor("new search", () -> "dog".equals(window.lastQuery));
        assertEquals(1, window.page);

        // The keyboard takes 300 px of the visible frame: the grid moves up to stand above it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.gridView.getLayoutParams();
        // Shrinking the display height by 300 px and laying out the decor view again moves the
        // grid.
        int screenHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screenHeight - 300);
        activity.getWindow().getDecorView().requestLayout();
        Stubs.waitFor("grid above the keyboard", () -> params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0);
        // The top margin puts the grid's bottom edge at the new visible height: screenHeight - 300
        // minus the grid's content height.
        assertEquals(screenHeight - 300 - window.gridView.getContentHeight(), params.topMargin);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screenHeight);
        activity.getWindow().getDecorView().requestLayout();
        Stubs.waitFor("grid back at the bottom", () -> params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        assertEquals(0, params.topMargin);

        // Clicking position 0 sends that gif once, with the same id, and closes the window.
        grid.performItemClick(null, 0, 0);
        assertEquals(1, sent.size());
        assertEquals(((GifItem) grid.getAdapter().getItem(0)).id, sent.get(0).id);
        assertFalse(window.isShowing());
    }
}
