/*
 * Shows web content in the Cordova view, loading either a url extra or an HTML content extra, both
 * on create and again for each new intent. The web view client is chosen by API level, and a
 * chrome client lets intent-supplied titles override the page's own title. The title bar is first
 * set from BUSINESS_TITLE_KEY and can be replaced later when the page reports its title. Login is
 * required.
 */
package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import com.fenvetix.platform.activity.BaseCordovaWebActivity;

public class ThirdPartyWebActivity extends BaseCordovaWebActivity {

    @Override
    protected final boolean needLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both clients are installed before the first load, so that load already uses them.
        appView.setWebViewClient(createWebViewClient(appView));
        appView.setWebChromeClient(new ThirdCordovaChromeClient(this, this, appView));

        loadContent(getIntent());
        Intent intent = getIntent();
        if (intent != null) {
            this.titleBar.setTitle(intent
                    .getStringExtra("BUSINESS_TITLE_KEY"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadContent(intent);
    }

    private void loadContent(Intent intent) {
        if (intent != null && intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            loadUrl(url);
        } else if (intent != null && intent.hasExtra("content")) {
            String content = intent.getStringExtra("content");
            String baseUrl = intent.hasExtra("base_url") ? intent
                    .getStringExtra("base_url") : "http://";
            loadDataWithBaseURL(baseUrl, content);
        }
    }

    /**
     * Uses the plain client below API 11 (Honeycomb) and the IceCream client otherwise.
     */
    private CordovaWebViewClient createWebViewClient(CordovaWebView view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new ThirdCordovaWebViewClient(this, this, view);
        }
        return new ThirdIceCreamCordovaWebViewClient(this, this, view);
    }

    static class ThirdCordovaWebViewClient extends CordovaWebViewClient {

        public ThirdCordovaWebViewClient(ThirdPartyWebActivity activity, CordovaInterface ctx, CordovaWebView appView) {
            super(ctx, appView);
        }
    }

    static class ThirdIceCreamCordovaWebViewClient extends IceCreamCordovaWebViewClient {

        public ThirdIceCreamCordovaWebViewClient(ThirdPartyWebActivity activity, CordovaInterface ctx, CordovaWebView appView) {
            super(ctx, appView);
        }
    }

    static class ThirdCordovaChromeClient extends CordovaChromeClient {

        final ThirdPartyWebActivity activity;

        public ThirdCordovaChromeClient(ThirdPartyWebActivity activity, CordovaInterface ctx, CordovaWebView appView) {
            super(ctx, appView);
            this.activity = activity;
        }

        /**
         * Title precedence is the title extra whenever present, then a non-empty
         * BUSINESS_TITLE_KEY, then the page's own title; for example, with only BUSINESS_TITLE_KEY
         * set to "Pay", the bar shows "Pay" whatever the page reports.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Intent intent = activity.getIntent();
            if (intent != null && intent.hasExtra("title")) {
                title = intent.getStringExtra("title");
            } else if (intent != null
                    && !TextUtils.isEmpty(intent.getStringExtra(
                    "BUSINESS_TITLE_KEY"))) {
                title = intent
                        .getStringExtra("BUSINESS_TITLE_KEY");
            }

            activity.titleBar.setTitle(title);
        }
    }
}
