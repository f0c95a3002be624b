/*
 * Shows a GIF search overlay by adding a full-screen layout to the activity's decor view: a
 * translucent scrim plus a 360 dp GifSearchView pinned to the bottom. It first loads trending GIFs
 * and hot keywords, then switches to keyword search when the panel asks. The shared fields
 * hasMore, searchKeyword, lastKeyword, page, noMore and gifs decide which results are kept and
 * what canLoadMore reports. A KeyboardObserver moves the panel above the soft keyboard, and
 * results reach the panel through main-looper posts.
 */
package com.valnezo.sdk.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.valnezo.api.callback.HotKeywordListener;
import com.valnezo.sdk.Codec;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.callback.GifCallback;
import com.valnezo.sdk.callback.GifResultListener;
import com.valnezo.sdk.keyboard.KeyboardObserver;
import com.valnezo.sdk.widget.view.GifSearchView;
import com.melink.baseframe.model.GifItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GifSearchWindow implements HotKeywordListener, GifResultListener {
    private final KeyboardObserver keyboardWatcher;
    GifSearchView gifPanel;

    /**
     * Set false by the first keyword search and never set back to true in this class. Search
     * results are dropped while it is true.
     */
    boolean ignoreResults = true;
    /**
     * Keyword whose first page was last shown on the main thread; loadMore continues this search.
     */
    String lastKeyword = null;
    /**
     * True while the trending list is in use. It is cleared on the main thread once a keyword's
     * first page is shown, after which trending results are ignored.
     */
    boolean hasMore = true;
    /**
     * Number of the last page loaded for the current list, starting at 1.
     */
    int page = 1;
    private final WeakReference<Activity> activityRef;
    private RelativeLayout rootLayout;
    /**
     * Reused buffer for the root layout's bounds in onKeyboardShown.
     */
    private final Rect hitRect = new Rect();
    /**
     * Items of the current list. The panel is handed this same list object on every update.
     */
    ArrayList<GifItem> gifs = new ArrayList<>();
    /**
     * Keyword of the latest search request, set as soon as the request is made. lastKeyword, by
     * contrast, changes only when results are shown.
     */
    String searchKeyword = null;
    /**
     * Set when a page returns fewer than 30 items, the page size of every request; this stops
     * canLoadMore.
     */
    boolean noMore = false;

    public void show() {
        // Observing starts even if the activity is gone. The overlay is added and the event
        // tracked only while the activity is still referenced.
        keyboardWatcher.startObserving();
        Activity activity = activityRef.get();
        if (activity != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(rootLayout);
            // These are set after addView, which supplies the layout params object.
            rootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            ValnezoSdk.trackEvent("trigerGifSearchWindow", new JSONObject());
        }
    }

    public void dismiss() {
        // The soft keyboard is hidden using the decor view's window token after the overlay is
        // removed.
        keyboardWatcher.stopObserving();
        Activity activity = activityRef.get();
        if (activity != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(rootLayout);

            ValnezoSdk.trackEvent("dismissGifSearchWindow", new JSONObject());
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }

        }
    }

    @Override
    public void onResults(ArrayList<GifItem> results) {
        // Listener for the trending page 1 request. Once a keyword search is shown, a late
        // trending result is discarded, and page is left at 1.
        if (!hasMore) {
            return;
        }

        // The list is appended on the calling thread, while the panel is updated on the main
        // looper.
        gifs.addAll(results);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("POPWINDOW", "SHOWGIFS");
                gifPanel.showGifs(gifs, true, true);
            }
        });
    }

    @Override
    public void onFailure() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("POPWINDOW", "SHOWFAIL");
                gifPanel.showLoadFailed();
            }
        });
    }

    @Override
    public void onHotKeywordsLoaded(List<String> keywords) {
        // Called directly, with no main-thread post.
        gifPanel.setHotKeywords(keywords);
    }

    @Override
    public void onHotKeywordsFailed(int errorCode, String errorMessage) {
        Log.w("Valnezo", "Hot keyword fetch failed " + errorCode + ' ' + errorMessage);
    }

    public GifSearchWindow(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        // Fixed panel height. The keyboard listener moves the panel with a top margin rather than
        // changing this height.
        int height = Codec.dpToPx(activity, 360.0F);

        this.rootLayout = new RelativeLayout(activity);
        View scrim = new View(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A half-transparent white scrim covers the whole activity, and tapping it dismisses the
        // overlay.
        scrim.setBackgroundColor(0x7FFFFFFF);
        this.rootLayout.addView(scrim, lp);
        scrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GifSearchWindow.this.dismiss();
            }
        });

        Codec.getScreenSize(activity, new int[2]);
        this.gifPanel = new GifSearchView(activity);
        // The listener holds this window only weakly.
        this.keyboardWatcher = new KeyboardObserver(activity, new KeyboardHeightListener(this));
        // Panel events go to SearchCallback, which is also the listener for trending pages after
        // the first.
        this.gifPanel.callback = new SearchCallback();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.rootLayout.addView(this.gifPanel, param);
        gifPanel.showLoading();
        gifs.clear();
        // Trending page 1 arrives in the outer onResults, which leaves page at 1. Later pages
        // go through SearchCallback, which increments it.
        ValnezoSdk.loadTrendingGifs(1, 30, this);
        ValnezoSdk.loadHotKeywords(this);
    }

    /**
     * Static and holding a weak reference, so the keyboard observer does not keep the window
     * alive. Both methods return true when the layout was already in place and nothing changed.
     */
    static final class KeyboardHeightListener implements KeyboardObserver.KeyboardListener {
        private final WeakReference<GifSearchWindow> windowRef;

        private KeyboardHeightListener(GifSearchWindow window) {
            this.windowRef = new WeakReference<GifSearchWindow>(window);
        }

        @Override
        public  boolean onKeyboardHidden() {
            boolean unchanged = true;
            GifSearchWindow window = this.windowRef.get();
            if (window != null) {
                window.gifPanel.exitKeyboardMode();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.gifPanel.getLayoutParams();
                // A zero top margin means the panel is already bottom-aligned. Otherwise the top
                // rule is dropped and the panel is pinned back to the bottom with no margin.
                if (params.topMargin != 0) {
                    unchanged = false;
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.topMargin = 0;
                    window.gifPanel.setLayoutParams(params);
                }
            }

            return unchanged;
        }

        // Places the panel right above the keyboard; returns true if it was already there
        @Override
        public  boolean onKeyboardShown(int triggerBottom) {
            boolean unchanged = true;
            GifSearchWindow window = this.windowRef.get();
            if (window != null) {
                window.gifPanel.enterKeyboardMode();
                window.rootLayout.getHitRect(window.hitRect);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.gifPanel.getLayoutParams();
                // The panel bottom lands at triggerBottom. Example: a trigger at 1200, root top 60 and
                // panel 700 give a margin of 440, and 60 + 440 + 700 = 1200.
                int topMargin = triggerBottom - window.hitRect.top - window.gifPanel.getPanelHeight();
                // The bottom rule is cleared so the top rule plus the margin alone fix the panel's
                // position. Nothing is changed when the margin already matches.
                if (params.topMargin != topMargin) {
                    unchanged = false;
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = topMargin;
                    window.gifPanel.setLayoutParams(params);
                }
            }

            return unchanged;
        }
    }

    /**
     * Handles panel events and also serves as the listener for trending pages 2 and later, which
     * is why it implements GifResultListener.
     */
    class SearchCallback implements GifResultListener, GifCallback{
        @Override
        public void onDismiss() {
            GifSearchWindow.this.dismiss();
        }

        @Override
        public void onKeywordSearch(final String keyword) {
            // searchKeyword and paging are reset before the request, so a response for an older
            // keyword fails the check in onResults below.
            searchKeyword = keyword;
            ignoreResults = false;
            GifSearchWindow.this.page = 1;
            GifSearchWindow.this.noMore = false;
            gifPanel.showLoading();
            ValnezoSdk.searchGifs(keyword, GifSearchWindow.this.page, 30, true, new GifResultListener() {
                @Override
                public void onResults(ArrayList<GifItem> results) {
                    if (ignoreResults
                            || !TextUtils.equals(keyword, searchKeyword)) {
                        return;
                    }
                    // A short page, for example 12 items, means no further page exists.
                    if (results.size() < 30) {
                        GifSearchWindow.this.noMore = true;
                    }

                    // A new search replaces the list instead of appending to it.
                    GifSearchWindow.this.gifs.clear();
                    GifSearchWindow.this.gifs.addAll(results);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            GifSearchWindow.this.lastKeyword = keyword;
                            // hasMore and lastKeyword change only here on the main thread. From
                            // then on, trending results are dropped and loadMore follows this
                            // keyword.
                            GifSearchWindow.this.hasMore = false;
                            Log.e("POPWINDOW", "SHOWGIFS: " + results.size() + "张");
                            GifSearchWindow.this.gifPanel.showGifs(GifSearchWindow.this.gifs, true, false);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    GifSearchWindow.this.gifPanel.showLoadFailed();
                }
            });
        }

        @Override
        public void onGifSelected(GifItem gif) {
            // hasMore, lastKeyword and page describe the list the item came from, either trending
            // or the shown keyword.
            ValnezoSdk.selectGif(hasMore, lastKeyword, page, 30, gif);
            dismiss();
        }

        @Override
        public boolean canLoadMore() {
            // Trending can page until a short page arrives, and search can page once a keyword is
            // set. For example, noMore false, hasMore false and searchKeyword "cat" give true.
            return !noMore && (hasMore || searchKeyword != null);
        }

        @Override
        public void loadMore() {
            // No request is made when trending is over and the shown keyword is null or empty.
            if (!hasMore && TextUtils.isEmpty(lastKeyword)) {
                return;
            }
            if (hasMore) {
                // Routed to this callback's onResults, which advances page.
                ValnezoSdk.loadTrendingGifs(page + 1, 30, this);
                return;
            }

            // The keyword is captured so the result can be matched against any search started
            // after this request.
            final String keyword = lastKeyword;
            ValnezoSdk.searchGifs(keyword, page + 1, 30, true, new GifResultListener() {
                @Override
                public void onResults(ArrayList<GifItem> results) {
                    // Dropped if trending is back or a newer keyword was searched since the request.
                    if (!hasMore && TextUtils.equals(searchKeyword, keyword)) {
                        if (results.size() < 30) {
                            GifSearchWindow.this.noMore = true;
                        }
                        // page advances only when a page is accepted, so a dropped or failed
                        // request is asked again with the same number.
                        GifSearchWindow.this.page++;
                        GifSearchWindow.this.gifs.addAll(results);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                GifSearchWindow.this.gifPanel.showGifs(GifSearchWindow.this.gifs, false, false);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    GifSearchWindow.this.gifPanel.showLoadFailed();

                }
            });
        }

        @Override
        public void onResults(ArrayList<GifItem> results) {
            // Trending pages that arrive after a search has taken over are dropped without
            // changing page or noMore.
            if (!hasMore) {
                return;
            }
            if (results.size() < 30) {
                GifSearchWindow.this.noMore = true;
            }

            // For example, after trending page 1 the page is 1; loadMore asks for page 2, and this
            // sets page to 2.
            GifSearchWindow.this.page++;
            GifSearchWindow.this.gifs.addAll(results);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.e("POPWINDOW", "SHOWGIFS");
                    GifSearchWindow.this.gifPanel.showGifs(GifSearchWindow.this.gifs, false, true);
                }
            });
        }

        @Override
        public void onFailure() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.e("POPWINDOW", "SHOWFAIL");
                    GifSearchWindow.this.gifPanel.showLoadFailed();
                }
            });
        }
    }
}
