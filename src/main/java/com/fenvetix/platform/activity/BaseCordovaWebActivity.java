package com.fenvetix.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvetix.platform.R;
import com.fenvetix.ui.component.NavigationBar;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Host of the web screens: the navigation bar of the platform base above a Cordova web view whose
 * plugins are the ones res/xml/config.xml registers. The web view is built in onCreate, so
 * subclasses can use appView right after super.onCreate; the start page opens once the content
 * is built (after login when the screen needs it).
 */
public abstract class BaseCordovaWebActivity extends BaseActionBarActivity implements CordovaInterface {

    protected CordovaWebView appView;
    protected NavigationBar titleBar;

    private CordovaPlugin activityResultCallback;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWebView();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        createWebView();
        String startUrl = getStartUrl(Intent.ACTION_VIEW.equals(getIntent().getAction())
                ? getIntent().getDataString() : null);
        if (startUrl != null) {
            loadUrl(startUrl);
        }
    }

    private void createWebView() {
        if (appView != null) {
            return;
        }
        setContentView(0);
        titleBar = navigationBar;
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getResources().getXml(R.xml.config));
        appView = new CordovaWebView(this);
        appView.init(this, appView.makeWebViewClient(this), appView.makeWebChromeClient(this),
                parser.getPluginEntries(), parser.getInternalWhitelist(), parser.getExternalWhitelist(),
                parser.getPreferences());
        FrameLayout container = (FrameLayout) findViewById(R.id.base_container);
        container.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The page opened once the content is built; toUrl is the address of a VIEW intent, if any.
     * Null opens nothing (the subclass loads its own content).
     */
    protected String getStartUrl(String toUrl) {
        return toUrl;
    }

    protected final void loadUrl(String url) {
        appView.loadUrl(url);
    }

    protected final void loadDataWithBaseURL(String baseUrl, String content) {
        appView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(true, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    /**
     * The web view's messages; "exit" (navigator.app.exitApp) closes the screen.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
