/*
 * Drives the demo screen end to end under Robolectric against the stub server. It waits for the
 * image and keyboard to load, then screenshots the screen and prints its visible texts. It then
 * makes three sends in order: a suggestion after typing, a gif from the gif window and a sticker
 * in the keyboard. Finally it checks that the activity recorded exactly three. Popups are found
 * through Robolectric's record of the latest popup window, so each step looks at whichever popup
 * opened most recently.
 */
package com.valnezo.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.Stubs;
import com.valnezo.sdk.visible.widget.IDTImageDrawableUser.Status;
import com.valnezo.sdk.widget.DTThumbImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example host app against the stub server as a user would, prints what the screen shows
 * and what was sent, and saves a screenshot to target/example-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // The stub server must be up before the activity is built, since onCreate already asks for
        // the image.
        Stubs.server();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the waits begin.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Stubs.waitFor("image", () -> activity.image.getStatus() == Status.READY);
        // More than one TextView inside the keyboard is taken as the stickers having arrived.
        Stubs.waitFor("sticker keyboard", () -> Stubs.find(activity.keyboard, TextView.class).size() > 1);
        screenshot(activity.getWindow().getDecorView());
        System.out.println("Screen shows: " + texts(activity.getWindow().getDecorView()));

        System.out.println("Typing \"hi\" and picking the first suggestion");
        activity.input.setText("hi");
        // Setting the text sets off the suggestion popup; the wait holds until it is the latest
        // popup and is showing.
        Stubs.waitFor("suggestions", () -> latestPopup() != null && latestPopup().isShowing());
        // The cast relies on the suggestion popup's content being a horizontal strip; any other
        // layout fails here with ClassCastException.
        HorizontalScrollView strip = (HorizontalScrollView) latestPopup().getContentView();
        Stubs.find(strip, DTThumbImageView.class).get(0).performClick();

        System.out.println("Opening the gif window and picking the first gif");
        activity.gifButton.performClick();
        // The gif window just opened is now the latest popup, so its grid is looked up there.
        GridView grid = Stubs.find(latestPopup().getContentView(), GridView.class).get(0);
        Stubs.waitFor("gifs", () -> grid.getAdapter().getCount() > 0);
        // Clicking adapter position 0 makes the second send; no item view is needed for the click.
        grid.performItemClick(null, 0, 0);

        System.out.println("Tapping a sticker in the keyboard");
        // The keyboard item whose text is "hi 2" makes the third send.
        Stubs.text(activity.keyboard, "hi 2").performClick();
        System.out.println("Sent: " + activity.sends);
        assertEquals(3, activity.sends.size());
    }

    private static PopupWindow latestPopup() {
        // Null until some popup window has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (TextView view : Stubs.find(root, TextView.class)) {
            // Falls back to the hint for an empty field, so the empty input is listed as
            // "Message".
            CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
            if (view.isShown() && text != null && text.length() > 0) {
                // Separators go only between entries, e.g. "A | B" for two texts.
                out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        return out.toString();
    }

    private static void screenshot(View root) throws Exception {
        // Native graphics mode is what makes draw produce real pixels here; the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/example-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/example-screenshot.png");
    }
}
