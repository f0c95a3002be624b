package com.melink.bqmmsdk.core;

/**
 * Stand-in for the outside sticker-keyboard core's send callback: a sticker tapped in the keyboard.
 */
public interface StickerSendListener {
    void onSend(String guid, String name);
}
