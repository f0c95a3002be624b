package com.valnezo.sdk.theme.style;

/**
 * The look of the detail and web screens' title bar: ARGB colours, sizes in px.
 */
public interface TitleBarStyle {
	int getBackgroundColor();

	int getTextColor();

	int getHeight();

	int getTextSize();
}
