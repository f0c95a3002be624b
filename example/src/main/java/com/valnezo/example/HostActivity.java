/*
 * Builds a one-screen chat demo in code and wires it to the store. onCreate configures the store
 * and its user first and registers a send listener. It then lays out an image, an empty stretch,
 * an input row with a GIF button and a sticker keyboard, and hands the input, keyboard and anchor
 * to the store. Every send the store reports goes through print, which records it and echoes it to
 * standard output.
 */
package com.valnezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's chat screen: it starts the store, binds its input and sticker keyboard, shows
 * sticker suggestions above the input, an image loaded by the SDK and a button for the gif window,
 * and prints what the user sends.
 */
public class HostActivity extends Activity {
    /**
     * Public so the test can count what was sent: one entry per send callback, in the order they
     * arrive.
     */
    public final List<String> sends = new ArrayList<String>();
    DTImageView image;
    View anchor;
    DTStoreEditView input;
    Button gifButton;
    DTStoreKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before every other store call in this method, so the calls after it find the store
        // configured.
        ValnezoStore.initConfig(this, "demo-app", "demo-secret");
        ValnezoStore.load();
        ValnezoStore.setUserInfo("host-user-1", "Demo User", DTGender.UNKNOWN, null, null, null, null);
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendDTImage(DTImage sent) {
                print("sent image: " + sent);
            }

            @Override
            public void onSendSticker(DTStoreSticker sticker) {
                print("sent sticker: " + sticker);
            }
        });

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        image = new DTImageView(this);
        screen.addView(image);
        anchor = new View(this);
        // Zero height with weight 1 lets this empty view take all leftover height, which pushes
        // the input row and keyboard to the bottom of the screen.
        screen.addView(anchor, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(this);
        input = new DTStoreEditView(this);
        input.setHint("Message");
        // Zero width with weight 1 gives the input whatever width the GIF button leaves in the
        // row.
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        gifButton = new Button(this);
        gifButton.setText("GIF");
        inputRow.addView(gifButton);
        screen.addView(inputRow);
        keyboard = new DTStoreKeyboard(this);
        screen.addView(keyboard);
        setContentView(screen);

        ValnezoStore.setEditText(input);
        ValnezoStore.setKeyboard(keyboard);
        // The empty stretch above the input row is the anchor, and the input is where the typed
        // text is read from.
        ValnezoStore.setupSearchPopupAboveView(anchor, input);
        ValnezoStore.loadImageInto(image, "https://apis.stickersdk.example/private/v2/img/g4.gif", "g4", 240, 180);
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnezoStore.showValnezoPopup(HostActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The store is torn down before the activity's own teardown runs.
        ValnezoStore.destroy();
        super.onDestroy();
    }

    /**
     * Records each line for the test's assertion and also writes it to standard output.
     */
    private void print(String line) {
        sends.add(line);
        System.out.println(line);
    }
}
