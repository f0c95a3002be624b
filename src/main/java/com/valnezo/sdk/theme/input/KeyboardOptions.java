package com.valnezo.sdk.theme.input;

/**
 * Options of the sticker keyboard; the keyboard core's defaults serve.
 */
public interface KeyboardOptions {
}
