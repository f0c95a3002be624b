/*
 * Coordinates a GIF suggestion popup for one EditText. attach wires up text and keyboard
 * listeners, and the callbacks they create write results back into the package-private fields
 * here. Those fields hold the latest and displayed queries, whether default suggestions or search
 * results are showing, and the paging progress.
 */
package com.valnezo.sdk.suggest;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valnezo.sdk.Codec;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.keyboard.KeyboardObserver;
import com.valnezo.sdk.widget.SuggestPopup;
import com.melink.baseframe.model.GifItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SuggestController implements SuggestPopup.PagingListener {
	/**
	 * Acts on the most recently constructed controller, because each constructor replaces the
	 * static reference.
	 */
	public static void dismissInstance() {
		SuggestController controller = instance.get();
		if (null != controller) {
			SuggestPopup popup = controller.popup;
			if (null != popup) {
				popup.dismiss();
				
				controller.displayedQuery = "";
				controller.showingSuggestions = false;
			}
		}
	}
	
	final int itemHeight;
	SuggestPopup popup;
	private WeakReference<EditText> inputRef;
	final int[] location = new int[]{0, 0};
	
	public SuggestController(final Context context) {
		instance = new WeakReference<SuggestController>(this);
		
		this.popup = new SuggestPopup(context, this);
		
		final int[] wh = new int[2];
		Codec.getScreenSize(context, wh);
		// The shorter screen side divided by 4.5, so 1080 / 4.5 = 240 px on a 1080 by 1920 screen;
		// the popup uses the same height.
		this.itemHeight = (int) (Math.min(wh[0], wh[1]) / 4.5f);
		this.popup.setHeight(this.itemHeight);
		
		this.popup.setPagingListener(this);
	}
	
	boolean focusLoad = false;
	boolean showingSuggestions = false;
	String query = null;
	String displayedQuery = null;
	int page = 1;
	int loadedPage = 1;
	int pageSize = 8;
	AtomicBoolean loading = new AtomicBoolean(false);
	boolean hasMore = true;
	boolean autoShow = true;
	boolean enabled = true;
	
	public final void attach(final EditText text, final View observeView) {
		inputRef = new WeakReference<EditText>(text);
		
		text.addTextChangedListener(new QueryWatcher(this, text, observeView));
		
		final KeyboardObserver observer = new KeyboardObserver(
				(Activity) text.getContext(), new KeyboardHandler(this, text, observeView));
		observer.startObserving();
	}
	
	public final void selectItem(GifItem item, int pos) {
		ValnezoSdk.onSuggestionSelected(this.showingSuggestions, this.displayedQuery, pos, this.pageSize, item);
		dismissInstance();
		// Set after dismissInstance so that, until the keyboard hides, the emptied field doesn't
		// bring the default list straight back.
		this.autoShow = false;
		EditText input = this.inputRef.get();
		if (null != input) {
			input.setText("");
		}
	}

	ArrayList<GifItem> items;

	@Override
	public void loadNextPage() {
		// compareAndSet lets only one page request run at a time, and each result callback resets
		// loading when it finishes.
		if (!this.hasMore || !this.loading.compareAndSet(false, true)) {
			return;
		}
		
		// The next page follows the last page shown, so a loadedPage of 2 requests page 3.
		this.page = this.loadedPage + 1;
		final int page = this.page;
		// showingSuggestions picks between paging the default list and paging the search for
		// displayedQuery.
		if (!this.showingSuggestions) {
			final String pendingQuery = this.displayedQuery;
			ValnezoSdk.searchGifs(pendingQuery, page, this.pageSize, false,
					new ListResultCallback(this, pendingQuery, page));
		} else {
			ValnezoSdk.loadDefaultGifs(page, this.pageSize, new LoadMoreCallback(this, page));
		}
	}

	private static WeakReference<SuggestController> instance;
}
