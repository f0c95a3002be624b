/*
 * Owns the sticker popup and the paging state that the keyboard, text and result callbacks share.
 * bindInput attaches a text watcher and a keyboard observer to the input, and their callbacks fill
 * results and show the popup. The popup calls loadNextPage to fetch further pages, either for the
 * applied query or for the trending list. A static weak reference lets dismissPopup reach the most
 * recently constructed instance.
 */
package com.valnezo.sdk.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valnezo.sdk.SdkClient;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.keyboard.KeyboardObserver;
import com.valnezo.sdk.popup.SearchPopupWindow;
import com.melink.baseframe.model.Sticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SuggestionPopup implements SearchPopupWindow.Callback {

	private static WeakReference<SuggestionPopup> instance = null;

	private WeakReference<EditText> inputRef;
	final int[] anchorLocation = { 0, 0 };
	SearchPopupWindow popup;
	boolean showOnEmpty = false;
	boolean searchMode = false;

	String query = null;
	String appliedQuery = null;

	int pageIndex = 1;
	int loadedPage = 1;
	int pageSize = 8;
	/**
	 * Set while a page request is in flight; compareAndSet in loadNextPage admits one request at a
	 * time, and the page callbacks reset it.
	 */
	AtomicBoolean loading = new AtomicBoolean(false);
	boolean hasMore = true;

	boolean allowPopup = true;

	// 表情列表
	ArrayList<Sticker> results;

	final int popupHeight;

	public SuggestionPopup(Context context) {
		instance = new WeakReference<SuggestionPopup>(this);

		// 实例化 popup
		popup = new SearchPopupWindow(context, this);
		// 根据屏幕短边计算弹窗高度
		int[] screenSize = new int[2];
		SdkCore.getScreenSize(context, screenSize);
		// The height is the short screen side divided by 4.5, so a 1080 x 2340 screen gives 240
		// px.
		popupHeight = (int) (Math.min(screenSize[0], screenSize[1]) / 4.5F);

		popup.setHeight(popupHeight);
		popup.setCallback(this);
	}

	public static void dismissPopup() {
		SuggestionPopup outer = instance.get();
		if (outer != null) {
			SearchPopupWindow popup = outer.popup;
			if (popup != null) {
				popup.dismiss();
				outer.appliedQuery = "";
				outer.searchMode = false;
			}
		}
	}

	public final void bindInput(final EditText input, final View anchor) {
		this.inputRef = new WeakReference<EditText>(input);
		input.addTextChangedListener(new InputWatcher(this, input, anchor));

		KeyboardObserver keyboard = new KeyboardObserver((Activity) input.getContext(),
				new KeyboardListener(this, input, anchor));
		keyboard.startObserving();
	}

	public final void sendSticker(Sticker sticker, int position) {
		SdkClient.reportStickerSend(this.searchMode, this.appliedQuery, position, this.pageSize, sticker);
		dismissPopup();
		// Keeps the keyboard listener from reopening the popup until the keyboard next hides.
		this.allowPopup = false;

		EditText input = inputRef.get();
		if (input != null) {
			input.setText("");
		}
	}

	@Override
	public void loadNextPage() {
		if (!hasMore)
			return;

		if (loading.compareAndSet(false, true)) {
			// Requests the page after the last one shown rather than pageIndex + 1, so a page
			// whose reply was dropped is requested again.
			pageIndex = loadedPage + 1;
			final int page = pageIndex;
			if (!searchMode) {
				final String currentQuery = appliedQuery;
				SdkClient.searchStickers(currentQuery, page, this.pageSize, false,
						new ResultCallback(this, currentQuery, page));
			} else {
				SdkClient.loadTrendingStickers(page, pageSize, new NextPageCallback(this, page));
			}
		}
	}
}
