/*
 * Gives the test suites shared helpers: fixed app credentials, the shared stub server, a polling
 * wait that drives Robolectric's main looper, readers for the event store's files, and view-tree
 * searches by type or shown text. waitFor is the base that waitForEvent builds on, and
 * storedEvents supplies the events that waitForEvent checks.
 */
package com.valnezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnezo.sdk.Codec;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The stub server the tests reach through the code's own URLs, and waiting on async work. */
public final class Stubs {
    public static final String APP_ID = "demo-app";
    public static final String SECRET = "demo-secret";

    public static StubServer server() throws Exception {
        return StubServer.shared();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper for 20 ms of fake time, checks, then sleeps 20 ms of
        // real time so background threads can progress; the deadline counts real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The payloads in the event store's files. */
    public static List<String> storedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, and that is read as no
        // events.
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "StickerSdk/events").listFiles();
        for (File file : files == null ? new File[0] : files) {
            for (String line : Files.readAllLines(file.toPath())) {
                // Each line is comma-separated and its third field holds the encoded payload,
                // decoded here with Codec.
                events.add(Codec.decode(line.split(",")[2]));
            }
        }
        return events;
    }

    public static void waitForEvent(String title) throws Exception {
        waitFor(title, () -> {
            try {
                // The title is matched inside quotes, so event1 does not match within event10; a
                // read error counts as not yet.
                return storedEvents().stream().anyMatch(e -> e.contains("\"" + title + "\""));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The views of a type under root, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the parent before its children, so index 0 is the outermost or earliest
        // match.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first TextView under root showing the text. */
    public static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // contentEquals compares by characters against any CharSequence the view holds.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
