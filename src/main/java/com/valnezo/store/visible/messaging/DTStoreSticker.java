/*
 * An immutable pair of sticker guid and display name, handed to
 * DTStoreSendMessageListener.onSendSticker.
 */
package com.valnezo.store.visible.messaging;

/**
 * A sticker sent from the keyboard.
 */
public class DTStoreSticker {
	public final String guid;
	public final String name;

	public DTStoreSticker(String guid, String name) {
		this.guid = guid;
		this.name = name;
	}

	@Override
	public String toString() {
		return name + " (" + guid + ")";
	}
}
