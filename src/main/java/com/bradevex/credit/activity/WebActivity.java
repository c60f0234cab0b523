/*
 * Opens the "url" extra in a WebView with JavaScript enabled, under the title from "titleName".
 * Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
 * browser app.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

/**
 * A page of the web (extra "url") under a title bar (extra "titleName").
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitleBack();
        setTitleName(getIntent().getStringExtra("titleName"));
        WebView webView = getViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
