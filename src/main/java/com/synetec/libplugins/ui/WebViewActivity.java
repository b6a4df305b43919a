/*
 * Shows a web page whose address comes from the launching intent's "web_view_url" extra, under a
 * toolbar whose up arrow closes the activity. Pages load with JavaScript enabled. If the main page
 * fails to load, the web view is hidden and a warning snackbar appears instead.
 */
package com.synetec.libplugins.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synetec.libplugins.R;
import com.synetec.ui.snackbar.SnackBarView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class WebViewActivity extends RxAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar and loadPage look up their views.
        super.setContentView(R.layout.activity_webview);

        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("web_view_url", "");

            // With no extras or an empty address, nothing is loaded and the layout stays as
            // inflated.
            if (url != null && !url.equals(""))
                loadPage(url);
        }
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Disable the default toolbar title
            supportActionBar.setDisplayShowTitleEnabled(false);
            // This shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url) {
        //Loading the defined url
        final WebView webView = (WebView) findViewById(R.id.activity_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // This error-handling client is the one in effect when loadUrl runs below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or script leaves the page that loaded on screen.
                if (!request.isForMainFrame()) return;

                // Hide the Web View
                webView.setVisibility(View.GONE);

                // The warning is built fresh for each main-frame error.
                SnackBarView mSnackBar = new SnackBarView(WebViewActivity.this);
                mSnackBar.setTitle(R.string.no_internet_connection);
                mSnackBar.setDescription(R.string.cannot_connect_to_server);
                mSnackBar.setIcon(R.drawable.ic_warning);

                mSnackBar.show();
            }
        });

        // Load Web page
        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Tapping the up arrow finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }

        // Every other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
