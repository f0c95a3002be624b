package com.valnezo.sdk.callback;

import com.valnezo.sdk.model.DTImage;

/**
 * Gets each gif or sticker the user picks in the SDK's windows and popups.
 */
public interface ImageSendListener {
	void onSend(DTImage image);
}
