/*
 * Shows a full-screen, focusable popup with a GIF grid, and starts loading trending GIFs and hot
 * keywords as soon as it is built. The window owns the search state fields that
 * GifSearchWindowListener and the result callbacks read and update, and the grid reports user
 * actions through that listener. While the popup is shown, a pre-draw listener on the activity's
 * root view moves the grid on each frame. When a tall strip below the visible frame is hidden, the
 * grid sits just above the visible bottom; otherwise it is aligned to the bottom. dismiss removes
 * that listener.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valnezo.api.callback.HotKeywordListener;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.SdkUtils;
import com.valnezo.sdk.listener.GifSearchListener;
import com.valnezo.sdk.widget.grid.GifGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 弹出于键盘之上的GIF搜索窗口
 */
public final class GifSearchWindow extends PopupWindow {

    private final GifSearchListener listener;
    private final LayoutListener layoutListener;
    private int anchor = AnchorMode.ANCHOR_TOP;

    private RelativeLayout rootLayout;
    /**
     * Grid height: 360dp converted to pixels.
     */
    private int panelHeight;
    private int screenHeight;

    // 下面是搜索逻辑需要的变量
    GifGridView gridView;
    /**
     * Latest submitted search text; null until the first search.
     */
    String query = null;
    /**
     * True until the first search; SearchResultCallback drops results while it is true.
     */
    boolean searchIdle = true;
    /**
     * Query whose results the grid shows. It is set on the main thread when those results arrive,
     * and load-more pages through it.
     */
    String lastQuery = null;
    /**
     * True while trending GIFs are shown; the first accepted search result switches it to false.
     */
    boolean trendingMode = true;
    /**
     * Last loaded page, counted from 1. It advances only when a further page arrives.
     */
    int page = 1;
    /**
     * Set once a page returns fewer than 30 items, which stops canLoadMore.
     */
    boolean noMoreData = false;
    /**
     * Accumulated items handed to the grid; each new search replaces them and each page adds to
     * them.
     */
    ArrayList<com.melink.baseframe.model.GifItem> gifs = new ArrayList<com.melink.baseframe.model.GifItem>();

    public GifSearchWindow(Activity activity) {
        super(activity);
        this.setFocusable(true);
        panelHeight = SdkUtils.dpToPx(activity, 360.0F);
        this.setBackgroundDrawable(new ColorDrawable(0x7FFFFFFF));
        rootLayout = new RelativeLayout(activity);
        View blockView = new View(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(blockView, params);
        int[] screenSize = new int[2];
        SdkUtils.getScreenSize(activity, screenSize);
        screenHeight = screenSize[1];
        // The popup spans the whole screen, and the grid is pinned to the bottom at panelHeight
        // until LayoutListener moves it.
        this.setWidth(screenSize[0]);
        this.setHeight(screenSize[1]);
        // Keeps the keyboard usable while the focusable popup is shown.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);

        gridView = new GifGridView(activity);
        layoutListener = new LayoutListener(activity, this);

        listener = new GifSearchWindowListener(this);
        // The grid keeps the listener only through a weak reference, so the window's final field
        // is what keeps it alive.
        gridView.listenerRef = new WeakReference<GifSearchListener>(listener);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(gridView, params);
        this.setContentView(rootLayout);

        gridView.showLoading();
        gifs.clear();
        // Requests trending page 1 with 30 items to fill the grid at startup.
        ValnezoSdk.loadTrendingGifs(1, 30, new TrendingCallback(this));

        ValnezoSdk.loadHotKeywords(new HotKeywordListener() {
            @Override
            public void onHotKeywordsLoaded(List<String> keywords) {
                gridView.setHotKeywords(keywords);
            }

            @Override
            public void onHotKeywordsFailed(int errorCode, String errorMessage) {
                Log.w("GifSdk", "Hot keyword fetch failed " + errorCode + ' ' + errorMessage);
            }
        });
    }

    /**
     * The pre-draw listener is added after the popup is shown, on the same observer dismiss
     * removes it from.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        View decorView = layoutListener.decorViewRef.get();
        if (decorView != null) {
            decorView.getRootView().getViewTreeObserver().addOnPreDrawListener(layoutListener);
        }
        ValnezoSdk.trackEvent("trigerGifSearchWindow", new JSONObject());
    }

    /**
     * Unregisters before closing, so the grid stops being moved once the popup is gone.
     */
    @Override
    public void dismiss() {
        View decorView = layoutListener.decorViewRef.get();
        if (decorView != null) {
            decorView.getRootView().getViewTreeObserver().removeOnPreDrawListener(layoutListener);
        }
        super.dismiss();
        ValnezoSdk.trackEvent("dismissGifSearchWindow", new JSONObject());
    }

    final static class AnchorMode {
        public final static int ANCHOR_TOP = 1;
        private static int ANCHOR_BOTTOM = 2;
    }

    /**
     * Holds the decor view and window weakly so that being registered on the observer does not
     * keep them alive. Once either is collected it returns false.
     */
    final static class LayoutListener implements ViewTreeObserver.OnPreDrawListener {

        private final Rect viewport = new Rect();
        private final WeakReference<View> decorViewRef;
        private final WeakReference<GifSearchWindow> windowRef;

        public LayoutListener(Activity activity, GifSearchWindow window) {
            decorViewRef = new WeakReference<View>(activity.getWindow().getDecorView());
            windowRef = new WeakReference<GifSearchWindow>(window);
        }

        @Override
        public boolean onPreDraw() {
            View decorView = decorViewRef.get();
            GifSearchWindow window = windowRef.get();
            if (decorView == null || window == null) {
                return false;
            }
            window.rootLayout.getWindowVisibleDisplayFrame(viewport);
            int popRootTop = viewport.top; // 弹出层的顶部坐标

            decorView.getWindowVisibleDisplayFrame(viewport);
            int visualTop = viewport.top; // 可视区域顶部坐标
            int visualBottom = viewport.bottom; // 可视区域底部坐标

            // viewport is reused, so visualTop and visualBottom must be read before this call
            // overwrites it.
            decorView.getRootView().getGlobalVisibleRect(viewport);

            // Height of the root rect hidden below the visible frame. Example: root bottom 2000
            // and visible bottom 1200 give 800, which is over 150, so the grid goes top-aligned
            // with topMargin 1200 - content height 600 - popRootTop 50 = 550, placing its content
            // just above the visible bottom.
            int nonVisualHeight = viewport.bottom - visualBottom;
            if (nonVisualHeight > 150) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.gridView.getLayoutParams();
                // A rule value of 0 clears bottom alignment so it does not conflict with top
                // alignment.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                int topMargin = visualBottom - window.gridView.getContentHeight() - popRootTop;
                // Layout params are set only on a change, so a steady layout is not re-laid out on
                // every frame.
                if (params.topMargin != topMargin) {
                    params.topMargin = topMargin;
                    window.gridView.setLayoutParams(params);
                }
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.gridView.getLayoutParams();
                // Puts back bottom alignment and a zero margin when little or nothing is hidden.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (params.topMargin != 0) {
                    params.topMargin = 0;
                    window.gridView.setLayoutParams(params);
                }
            }

            // The activity beneath still draws; false here would cancel its every frame.
            return true;
        }
    }

}
