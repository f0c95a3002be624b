/*
 * Shows a WebView under a themed SearchBar, and loads the "url" extra only when it starts with
 * http: or https:. Its WebViewClient reports page starts and finishes to the static LoadListener
 * until the first load counts as finished. HTTP(S) links stay in the WebView, and other schemes go
 * out through an ACTION_VIEW intent. The WebView is paused, resumed and destroyed with the
 * activity, and the listener is cleared on destroy.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.ui.IdGenerator;
import com.valnezo.sdk.widget.view.SearchBar;

public class DTWebViewActivity extends Activity {

    SearchBar searchBar;
    private WebView webView;
    private RelativeLayout container;
    boolean loadFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("url");

        container = new RelativeLayout(this);
        searchBar = new SearchBar(this, ValnezoSdk.getTheme());
        // The BELOW rule on the WebView refers to this generated id, so the bar must carry it
        // before layout.
        int barId = IdGenerator.generateId();
        searchBar.setId(barId);

        container.addView(searchBar);

        webView = new WebView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW,barId);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        webView.setLayoutParams(lp);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Once the first load counts as finished, later page starts from redirects or link
                // taps are not reported and skip super.
                if (loadFinished) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                if(listener!=null)
                listener.onLoadStart();
            }

            @Override
            public void onPageFinished(WebView view, String afterUrl) {
                if (loadFinished) {
                    return;
                } else if (afterUrl.equals(url) || view.getProgress() == 100) {
                    loadFinished = true;
                }
                if(listener!=null)
                listener.onLoadFinish();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-HTTP schemes never load in the WebView. Clearing component and selector
                // leaves the intent resolved by action, data and the BROWSABLE category, and it
                // starts only if some activity resolves it. True is returned either way.
                if(!url.matches("^https?:.*")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if(intent.resolveActivity(getPackageManager())!=null){
                        startActivity(intent);
                    }
                    return true;
                }
                // HTTP(S) links load in this same WebView, and returning true keeps the WebView
                // from loading them a second time.
                view.loadUrl(url);
                return true;
            }

        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);


        container.addView(webView);
        setContentView(container);

        // A null or non-HTTP extra leaves the WebView blank.
        if (url != null && url.matches("^https?:.*")) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // pauseTimers and resumeTimers act on every WebView in the process, so they are paired
        // across onPause and onResume.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        // The listener is a static field shared by all instances, and it is set to null whenever
        // any instance is destroyed.
        listener = null;

        super.onDestroy();
    }

    public interface LoadListener {
        void onLoadStart();
        void onLoadFinish();
    }

    /**
     * Static, so a caller assigns it before starting the activity. Pages that finish after a
     * destroy have no listener to call.
     */
    public static LoadListener listener;
}
