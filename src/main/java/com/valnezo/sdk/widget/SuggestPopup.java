/*
 * Lays out one thumbnail cell per item in a horizontal row inside a scroll view that is the
 * popup's content. showItems clears items, the row and the scroll position, then appends, while
 * appendItems adds cells after the existing ones. items and row grow in step, so a cell's position
 * is its index in items. Subclasses change how a thumbnail URL is read and what a tap does by
 * overriding thumbOf and onItemClick.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnezo.sdk.suggest.SuggestController;
import com.melink.baseframe.model.GifItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of gif thumbnails shown above an input. A tap picks the gif; scrolling to the strip's
 * end asks for the next page.
 */
public class SuggestPopup extends PopupWindow {
	public interface PagingListener {
		void loadNextPage();
	}

	private final SuggestController controller;
	private PagingListener pagingListener;
	final HorizontalScrollView scroll;
	final LinearLayout row;
	final List<Object> items = new ArrayList<Object>();

	public SuggestPopup(Context context, SuggestController controller) {
		super(context);
		this.controller = controller;
		setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
		scroll = new HorizontalScrollView(context);
		row = new LinearLayout(context);
		scroll.addView(row);
		scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
				// True once the visible right edge reaches the row's width, meaning the strip is
				// scrolled to its end; each further scroll event there calls loadNextPage again.
				if (x + v.getWidth() >= row.getWidth() && pagingListener != null) {
					pagingListener.loadNextPage();
				}
			}
		});
		setContentView(scroll);
	}

	public void setPagingListener(PagingListener listener) {
		pagingListener = listener;
	}

	/** Replaces the strip with a first page. */
	public void showItems(List<?> list, int page) {
		items.clear();
		row.removeAllViews();
		scroll.scrollTo(0, 0);
		appendItems(list, page);
	}

	public void showSearchResults(String query, List<?> list, int page) {
		showItems(list, page);
	}

	public void appendItems(List<?> list, int page) {
		// Cells are square, as tall as the popup.
		int size = getHeight();
		for (final Object item : list) {
			// Read before the add, so the first item gets 0 and an appended page continues from
			// the previous count.
			final int position = items.size();
			items.add(item);
			DTThumbImageView cell = new DTThumbImageView(row.getContext());
			cell.load(thumbOf(item), size, size, null);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(item, position);
				}
			});
			row.addView(cell);
		}
	}

	protected String thumbOf(Object item) {
		return ((GifItem) item).thumb;
	}

	protected void onItemClick(Object item, int position) {
		controller.selectItem((GifItem) item, position);
	}
}
