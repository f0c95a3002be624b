/*
 * Builds a vertical panel from a search row, a scrollable keyword row, a status line and an
 * auto-fit grid of square thumbnails. The search field, its button, the keyword chips, grid taps
 * and the close button each go to the GifSearchListener held weakly in listenerRef, and do nothing
 * when that reference is empty. Results come back through showGifs, showLoading, showFailure and
 * setHotKeywords. The adapter reads the gifs list, and reaching the last cell asks the listener
 * for the next page at most once per list size.
 */
package com.valnezo.sdk.widget.grid;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.SdkUtils;
import com.valnezo.sdk.listener.GifSearchListener;
import com.valnezo.sdk.widget.DTThumbImageView;
import com.melink.baseframe.model.GifItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The gif search panel: a search field, hot keyword chips and a grid of gif thumbnails. Searches,
 * picks, dismissal and load-more go to the listener.
 */
public class GifGridView extends LinearLayout {
	/**
	 * Weak, so the panel does not keep the listener alive; it starts empty until a caller assigns
	 * a new reference.
	 */
	public WeakReference<GifSearchListener> listenerRef = new WeakReference<GifSearchListener>(null);

	final EditText searchInput;
	final LinearLayout keywordRow;
	protected final HorizontalScrollView keywordScroll;
	final TextView statusText;
	final GridView grid;
	private final int cellSize;
	private List<GifItem> gifs = new ArrayList<GifItem>();
	/** The item count when load-more was last asked for, so one page is asked for once. */
	private int loadMoreCount = -1;

	public GifGridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int pad = SdkUtils.dpToPx(context, 6);

		LinearLayout searchRow = new LinearLayout(context);
		searchInput = new EditText(context);
		searchInput.setSingleLine(true);
		searchInput.setHint("Search gifs");
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Any editor action, not only the search action, runs a search and is consumed.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
		// Zero width with weight 1 gives the field all the space the two buttons leave.
		searchRow.addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button searchButton = new Button(context);
		searchButton.setText("Search");
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchInput.getText().toString());
			}
		});
		searchRow.addView(searchButton);
		Button closeButton = new Button(context);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GifSearchListener listener = listenerRef.get();
				if (listener != null) {
					listener.dismiss();
				}
			}
		});
		searchRow.addView(closeButton);
		addView(searchRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		keywordScroll = new HorizontalScrollView(context);
		keywordRow = new LinearLayout(context);
		keywordScroll.addView(keywordRow);
		addView(keywordScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		statusText = new TextView(context);
		statusText.setGravity(Gravity.CENTER);
		statusText.setPadding(pad, pad, pad, pad);
		addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Used for both the column width and each thumbnail load, so cells are 90dp squares.
		cellSize = SdkUtils.dpToPx(context, 90);
		grid = new GridView(context);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(cellSize);
		grid.setAdapter(new GifAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GifSearchListener listener = listenerRef.get();
				if (listener != null) {
					listener.select(gifs.get(position));
				}
			}
		});
		// Zero height with weight 1 lets the grid take the height left below the other rows.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	void search(String keyword) {
		GifSearchListener listener = listenerRef.get();
		// Empty keywords stop here, so the listener never gets an empty search.
		if (listener != null && !TextUtils.isEmpty(keyword)) {
			listener.search(keyword);
		}
	}

	public void showLoading() {
		setStatus("Loading…");
	}

	/** Shows the list; a first page starts at the top of the grid. */
	public void showGifs(List<GifItem> list, boolean firstPage, boolean trending) {
		// Copied, so later changes to the caller's list don't reach the adapter until the next
		// call.
		gifs = new ArrayList<GifItem>(list);
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		if (firstPage) {
			// Resetting to -1 lets a new first page ask for more even when its size matches the
			// old list's.
			loadMoreCount = -1;
			grid.setSelection(0);
		}
		// The status hides when there are gifs; an empty list shows a message chosen by trending.
		setStatus(gifs.isEmpty() ? (trending ? "No trending gifs" : "No gifs found") : null);
	}

	public void showFailure() {
		setStatus("Couldn't load gifs");
	}

	/** May be called off the UI thread: the chips are built on it. */
	public void setHotKeywords(final List<String> keywords) {
		post(new Runnable() {
			@Override
			public void run() {
				keywordRow.removeAllViews();
				for (final String keyword : keywords) {
					TextView chip = new TextView(getContext());
					int pad = SdkUtils.dpToPx(getContext(), 8);
					chip.setPadding(pad, pad / 2, pad, pad / 2);
					chip.setText(keyword);
					chip.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							searchInput.setText(keyword);
							search(keyword);
						}
					});
					keywordRow.addView(chip);
				}
			}
		});
	}

	public int getContentHeight() {
		// Before layout getHeight is 0, so the layout params' height is used instead; that value
		// may be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
		return getHeight() > 0 ? getHeight() : getLayoutParams().height;
	}

	private void setStatus(final String status) {
		// Posted so setStatus can be called from any thread; text and visibility change together
		// on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				statusText.setText(status);
				statusText.setVisibility(status == null ? GONE : VISIBLE);
			}
		});
	}

	private final class GifAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gifs.size();
		}

		@Override
		public Object getItem(int position) {
			return gifs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DTThumbImageView cell = convertView instanceof DTThumbImageView ? (DTThumbImageView) convertView
					: new DTThumbImageView(parent.getContext());
			cell.load(gifs.get(position).thumb, cellSize, cellSize, null);
			// The last cell coming into view asks for the next page.
			GifSearchListener listener = listenerRef.get();
			// Example: with 20 gifs, binding position 19 sets loadMoreCount to 20 and calls
			// loadMore once; rebinding that cell does nothing more until the list reaches a new
			// size.
			if (position == gifs.size() - 1 && loadMoreCount != gifs.size() && listener != null
					&& listener.canLoadMore()) {
				loadMoreCount = gifs.size();
				listener.loadMore();
			}
			return cell;
		}
	}
}
