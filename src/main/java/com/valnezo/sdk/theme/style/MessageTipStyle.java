package com.valnezo.sdk.theme.style;

/**
 * The tip colours new DTImageViews start with (ARGB).
 */
public interface MessageTipStyle {
	int getBackgroundColor();

	int getPrimaryTextColor();

	int getSecondaryTextColor();
}
