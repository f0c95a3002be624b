/*
 * Stacks a SearchBar styled from ValnezoSdk's theme over a content area that fills the remaining
 * height. The content frame layers a WebView under a centred DTThumbImageView; both are public
 * fields, left for callers to show, hide and load.
 */
package com.valnezo.sdk.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.widget.DTThumbImageView;

/**
 * ImageDetail's content: the title bar over either a web page or the enlarged gif.
 */
public class GifPanel extends LinearLayout {
	public final SearchBar searchBar;
	public final WebView webView;
	public final DTThumbImageView gifView;

	public GifPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		searchBar = new SearchBar(context, ValnezoSdk.getTheme());
		addView(searchBar);

		FrameLayout content = new FrameLayout(context);
		webView = new WebView(context);
		// Starts hidden, so only the gif view shows until a caller makes the page visible.
		webView.setVisibility(View.GONE);
		content.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gifView = new DTThumbImageView(context);
		content.addView(gifView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}
}
