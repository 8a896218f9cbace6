/*
 * Shows a web page whose address is read from the app's private preferences, in a WebView with
 * JavaScript and DOM storage enabled, zoom disabled and the cache bypassed.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;

public class InsuranceActivity extends BaseActivity{
    private WebView wbInsurance;
    private String mUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance);
        TextView tView=$(R.id.title);
        tView.setText("不计免赔服务");
        wbInsurance= (WebView) findViewById(R.id.webview);
        // Falls back to an empty string when the key is missing, and that value is loaded
        // unchanged.
        mUrl=getSharedPreferences(CM.Prefer, MODE_PRIVATE).getString(CM.insuranceurl, "");
        wbInsurance.loadUrl(mUrl);
        WebSettings s=wbInsurance.getSettings();
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        s.setJavaScriptEnabled(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setLoadWithOverviewMode(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load fetches from the network, so the page is never shown from the cache.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setDomStorageEnabled(true);
    }
}
