package com.melink.bqmmsdk.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melink.bqmmsdk.widget.emoji.EmojiDrawableProvider;
import com.melink.bqmmsdk.widget.emoji.EmojiSet;
import com.melink.bqmmsdk.widget.emoji.EmojiTabIconProvider;
import com.valnezo.sdk.theme.input.KeyboardOptions;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the outside sticker-keyboard core (com.melink.bqmmsdk). load() fills the keyboard
 * view with an emoji row (the EmojiSet, drawn by the host's provider or as text, behind the tab
 * icon) and a row of the app's sticker package from the sticker stub server. An emoji tap types
 * the emoji into the edit view; a sticker tap goes to the StickerSendListener.
 */
public final class BqmmCore {
    static final String PACKAGE_URL = "https://api.sticker-service.example:1443/api/v1/emojis/package";
    private static final BqmmCore instance = new BqmmCore();
    private final Handler main = new Handler(Looper.getMainLooper());

    private String appId;
    private String secret;
    private DTStoreEditView editView;
    private DTStoreKeyboard keyboard;
    private StickerSendListener sendListener;
    private EmojiDrawableProvider emojiDrawables;
    private EmojiTabIconProvider tabIcon;

    public static BqmmCore getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String secret, String conversationId) {
        this.appId = appId;
        this.secret = secret;
    }

    public void destroy() {
        editView = null;
        keyboard = null;
        sendListener = null;
    }

    public void setEditView(DTStoreEditView view) {
        editView = view;
    }

    public DTStoreEditView getEditView() {
        return editView;
    }

    public void setKeyboard(DTStoreKeyboard view, KeyboardOptions options) {
        keyboard = view;
    }

    public void setStickerSendListener(StickerSendListener listener) {
        sendListener = listener;
    }

    public void setEmojiDrawableProvider(EmojiDrawableProvider provider) {
        emojiDrawables = provider;
    }

    public void setEmojiTabIconProvider(EmojiTabIconProvider provider) {
        tabIcon = provider;
    }

    public void load() {
        final DTStoreKeyboard target = keyboard;
        target.removeAllViews();
        Context context = target.getContext();
        LinearLayout emojiRow = row(target);
        Drawable icon = tabIcon == null ? null : tabIcon.getIcon();
        if (icon != null) {
            ImageView tab = new ImageView(context);
            tab.setImageDrawable(icon);
            emojiRow.addView(tab);
        }
        for (Object emoji : EmojiSet.getEmojis()) {
            final String text = emoji instanceof Integer ? new String(Character.toChars((Integer) emoji))
                    : emoji.toString();
            Drawable art = emojiDrawables == null ? null : emojiDrawables.getDrawable(text.codePointAt(0));
            View cell;
            if (art != null) {
                ImageView image = new ImageView(context);
                image.setImageDrawable(art);
                image.setContentDescription(text);
                cell = image;
            } else {
                TextView label = new TextView(context);
                label.setText(text);
                label.setTextSize(24);
                cell = label;
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editView != null) {
                        editView.getText().insert(Math.max(editView.getSelectionStart(), 0), text);
                    }
                }
            });
            emojiRow.addView(cell);
        }
        final LinearLayout stickerRow = row(target);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray stickers = fetchPackage();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            showStickers(stickerRow, stickers);
                        }
                    });
                } catch (Exception e) {
                    Log.w("BqmmCore", "Sticker package failed: " + e);
                }
            }
        }).start();
    }

    private static LinearLayout row(DTStoreKeyboard keyboard) {
        HorizontalScrollView scroll = new HorizontalScrollView(keyboard.getContext());
        LinearLayout row = new LinearLayout(keyboard.getContext());
        scroll.addView(row);
        keyboard.addView(scroll);
        return row;
    }

    private JSONArray fetchPackage() throws Exception {
        URL url = new URL(PACKAGE_URL + "?appid=" + URLEncoder.encode(appId, "UTF-8") + "&secret="
                + URLEncoder.encode(secret, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8")).getJSONArray("data");
    }

    private void showStickers(LinearLayout row, JSONArray stickers) {
        for (int i = 0; i < stickers.length(); i++) {
            final JSONObject sticker = stickers.optJSONObject(i);
            TextView cell = new TextView(row.getContext());
            int pad = 16;
            cell.setPadding(pad, pad, pad, pad);
            cell.setText(sticker.optString("text"));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendListener != null) {
                        sendListener.onSend(sticker.optString("guid"), sticker.optString("text"));
                    }
                }
            });
            row.addView(cell);
        }
    }
}
