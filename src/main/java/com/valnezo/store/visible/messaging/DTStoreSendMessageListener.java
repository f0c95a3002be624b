package com.valnezo.store.visible.messaging;

import com.valnezo.sdk.model.DTImage;

/**
 * Gets what the user sends: gifs and stickers from the SDK's windows, stickers from the keyboard.
 */
public interface DTStoreSendMessageListener {
	void onSendDTImage(DTImage image);

	void onSendSticker(DTStoreSticker sticker);
}
