/*
 * Exercises the event pipeline: AppSession's device id, EventUploader's batching and refusal
 * handling against the stub server, and EventStore's files, cursor and filtering. The uploader
 * tests share the static EventUploader.instance and the EVENT_UPLOAD_TIME preference, which they
 * set to steer when an upload may run. The store tests build a fresh EventStore on the app's files
 * folder.
 */
package com.valnezo.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnezo.Stubs;
import com.valnezo.api.auth.UserAuthApi;
import com.valnezo.core.AppSession;
import com.valnezo.core.storage.Preferences;
import com.valnezo.core.storage.Preferences.PreferenceKey;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.codec.gif.EventRecord;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the SDK, waits for an open id from the shared UserAuthApi so uploads have a user,
     * then clears the uploader's busy flag.
     */
    private String startAndGetOpenId() throws Exception {
        Stubs.server();
        ValnezoSdk.init(app, Stubs.APP_ID, Stubs.SECRET);
        AtomicReference<String> openId = new AtomicReference<>();
        UserAuthApi.getInstance(Stubs.APP_ID, Stubs.SECRET).postResult(openId::set);
        Stubs.waitFor("open id", () -> openId.get() != null);
        // Robolectric drops the background looper's messages between tests, so an upload that an
        // earlier test scheduled may never have run to clear the flag.
        Thread.sleep(200);
        EventUploader.instance.uploading.set(false);
        return openId.get();
    }

    @Test
    public void startKeepsTheDeviceIdAcrossLaunches() throws Exception {
        ValnezoSdk.init(app, Stubs.APP_ID, Stubs.SECRET);
        String deviceId = AppSession.getDeviceId();
        ValnezoSdk.init(app, Stubs.APP_ID, Stubs.SECRET);
        assertEquals(deviceId, AppSession.getDeviceId());
        assertEquals(app.getPackageName(), AppSession.getPackageName());
    }

    @Test
    public void trackedEventsReachTheStubServer() throws Exception {
        startAndGetOpenId();
        StubServer server = Stubs.server();
        // Batches recorded before this point are skipped by index, so uploads from earlier tests
        // do not count.
        int before = server.batches().size();
        Preferences prefs = Preferences.getInstance();
        // A success just now holds uploads back until more than 200 wait and 6 s have passed.
        prefs.put(PreferenceKey.EVENT_UPLOAD_TIME, System.currentTimeMillis());
        // 201 is one more than 200, so only the 6 s rule still holds these events back.
        for (int i = 0; i < 201; i++) {
            ValnezoSdk.trackEvent("event" + i, new JSONObject().put("n", i));
        }
        Stubs.waitFor("201 stored", () -> EventUploader.instance.getPendingCount() == 201);
        assertTrue(received(server, before).isEmpty());

        // 7000 ms ago passes the 6 s rule and the next event starts a send; one batch carries 200
        // of the 202 events, leaving 2 pending.
        prefs.put(PreferenceKey.EVENT_UPLOAD_TIME, System.currentTimeMillis() - 7000);
        ValnezoSdk.trackEvent("event201", new JSONObject().put("n", 201));
        Stubs.waitFor("a batch of 200", () -> received(server, before).size() == 200);
        // A day since the last success sends the rest.
        Stubs.waitFor("idle upload queue", () -> !EventUploader.instance.uploading.get());
        prefs.put(PreferenceKey.EVENT_UPLOAD_TIME, 0L);
        ValnezoSdk.trackEvent("event202", new JSONObject().put("n", 202));
        // 203 distinct titles means event0 to event202: the 200 already sent plus the 2 left and
        // event202.
        Stubs.waitFor("the rest", () -> received(server, before).size() == 203);
        // A pending count of 0 shows the store's read position moved past every uploaded line.
        Stubs.waitFor("read position moved", () -> EventUploader.instance.getPendingCount() == 0);

        // A day on with nothing stored, the run that finds no events frees the queue.
        prefs.put(PreferenceKey.EVENT_UPLOAD_TIME, 0L);
        // An upload asked for with an empty store is checked to clear the busy flag on its own.
        EventUploader.instance.scheduleUpload(new EventUploader.UploadConfig(Stubs.APP_ID, Stubs.SECRET));
        Stubs.waitFor("idle after an empty run", () -> !EventUploader.instance.uploading.get());
    }

    /** The titles of this test's events that reached the server, checked against their params. */
    private static Set<String> received(StubServer server, int before) {
        Set<String> titles = new HashSet<>();
        List<String> batches = server.batches();
        try {
            for (String batch : batches.subList(before, batches.size())) {
                JSONArray events = new JSONObject(batch).getJSONArray("event_list");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    String title = event.getString("event_title");
                    // Only test events count, so the SDK's own events are passed over, and each
                    // kept event must carry its own n, such as event7 with n 7.
                    if (title.matches("event\\d+")) {
                        assertEquals(title, "event" + event.getJSONObject("event_params").getInt("n"));
                        titles.add(title);
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    @Test
    public void aRefusedUploadMovesNothing() throws Exception {
        // The event is enqueued directly with the open id from startup, then an upload is forced
        // with a wrong secret.
        String openId = startAndGetOpenId();
        StubServer server = Stubs.server();
        EventUploader.instance.enqueue(new EventRecord(Stubs.APP_ID, openId,
                "{\"event_title\":\"refused\",\"event_params\":{}}"));
        Stubs.waitFor("stored", () -> EventUploader.instance.getPendingCount() == 1);
        Preferences.getInstance().put(PreferenceKey.EVENT_UPLOAD_TIME, 0L);
        int before = server.batches().size();

        EventUploader.instance.scheduleUpload(new EventUploader.UploadConfig(Stubs.APP_ID, "wrong-secret"));
        Stubs.waitFor("refused upload", () -> !EventUploader.instance.uploading.get());

        List<String> batches = server.batches();
        assertTrue(batches.subList(before, batches.size()).stream().noneMatch(b -> b.contains("refused")));
        // After the refusal the event stays pending and the upload time stays 0, so nothing
        // counted as a success.
        assertEquals(1, EventUploader.instance.getPendingCount());
        assertEquals(0L, Preferences.getInstance().get(PreferenceKey.EVENT_UPLOAD_TIME, -1L));
    }

    private static EventRecord event(String appId, String openId, String title) {
        return new EventRecord(appId, openId, "{\"event_title\":\"" + title + "\"}");
    }

    /**
     * Initialises Preferences first, then builds a store directly, without starting the SDK.
     */
    private EventStore newStore() {
        Preferences.init(app);
        return new EventStore(app);
    }

    @Test
    public void storeRollsOverToANewFileAfter200Lines() throws Exception {
        EventStore store = newStore();
        for (int i = 0; i < 201; i++) {
            // Each file holds 200 lines: events 0 to 199 fill 0.dtlog, and event 200 starts
            // 1.dtlog.
            store.addEvent(event("a", "o", "e" + i));
        }
        File dir = new File(app.getFilesDir(), "StickerSdk/events");
        assertEquals(200, Files.readAllLines(new File(dir, "0.dtlog").toPath()).size());
        assertEquals(1, Files.readAllLines(new File(dir, "1.dtlog").toPath()).size());
        assertEquals(201, store.getPendingCount());
        // A read crosses into the next file.
        EventStore.EventCursor cursor = new EventStore.EventCursor(store);
        // The first read of up to 200 returns all of file 0; the second begins with e200 from file
        // 1.
        assertEquals(200, cursor.readEvents(200).size());
        assertEquals("{\"event_title\":\"e200\"}", cursor.readEvents(200).get(0).getPayload());
    }

    @Test
    public void eventsOfAnotherAppOrUserAreQueuedAgain() {
        EventStore store = newStore();
        store.addEvent(event("a", "o", "mine"));
        store.addEvent(event("b", "p", "other"));
        EventStore.EventCursor cursor = new EventStore.EventCursor(store);
        List<EventRecord> read = cursor.readEvents(200);
        // Given app a and user o, removeUploaded drops only the matching record, and the other one
        // is put back in the queue.
        cursor.removeUploaded(read, "a", "o");

        assertEquals(1, store.getPendingCount());
        // A fresh cursor finds only the b/p record, with its app and user fields intact.
        List<EventRecord> again = new EventStore.EventCursor(store).readEvents(200);
        assertEquals(1, again.size());
        assertEquals("b", again.get(0).getAppId());
        assertEquals("p", again.get(0).getOpenId());
    }

    @Test
    public void aMalformedLineIsPassedOver() throws Exception {
        EventStore store = newStore();
        store.addEvent(event("a", "o", "first"));
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "StickerSdk/events/0.dtlog"), true)) {
            // A line with too few fields sits between two valid ones.
            w.write("not,an\n");
        }
        store.addEvent(event("a", "o", "second"));
        List<EventRecord> read = new EventStore.EventCursor(store).readEvents(200);
        // The read passes over it and returns the two good events in order.
        assertEquals(2, read.size());
        assertTrue(read.get(1).getPayload().contains("second"));
        assertFalse(read.get(0).getPayload().contains("second"));
    }
}
