/*
 * Checks that a trending gif request made through ValnezoSdk reaches the stub server and delivers
 * one page of results.
 */
package com.valnezo.sdk;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.valnezo.Stubs;
import com.valnezo.sdk.callback.GifResultListener;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifApiTest {
    @Test
    public void trendingComesFromTheStubServer() throws Exception {
        Stubs.server();
        ValnezoSdk.init(RuntimeEnvironment.getApplication(), Stubs.APP_ID, Stubs.SECRET);
        final AtomicReference<ArrayList<GifItem>> got = new AtomicReference<>();
        ValnezoSdk.loadTrendingGifs(1, 30, new GifResultListener() {
            public void onResults(ArrayList<GifItem> gifs) { got.set(gifs); }
            // A failure stores an empty list, so the wait ends and the size check fails instead of
            // timing out.
            public void onFailure() { got.set(new ArrayList<>()); }
        });
        Stubs.waitFor("trending", () -> got.get() != null);
        // 30 is the requested page size.
        assertEquals(30, got.get().size());
    }
}
