/*
 * Loads the page whose address arrives as the CM.URL extra into a WebView with JavaScript on, and
 * shows the CM.TITLE extra in the title bar, or nothing when that extra is absent.
 */
package com.pririlix.car.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririlix.car.R;
import com.pririlix.car.utils.CM;

/**
 * Shows a web page: the address under CM.URL, the title under CM.TITLE.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra(CM.TITLE);
        fillText(R.id.title, title == null ? "" : title);
        $(R.id.title_back).setOnClickListener(this);
        webView = $(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, tapped links open inside this WebView instead of being handed
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(CM.URL));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; only from the first page does it close the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
