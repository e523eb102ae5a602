package com.fenvetix.platform.activity.protocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.config.Config;

/**
 * Shows an agreement ("protocalKey", a page of the app's server), a web page ("key_web_url") or
 * pushed HTML ("key_web_html" with "key_type" 1) under the title "key_web_title". Opened with the
 * action "action.show.button" it asks for consent: agreeing answers RESULT_OK, refusing cancels.
 */
public class ProtocalActivity extends BaseActionBarActivity {

    private View agreeButton;
    private View disagreeButton;

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_protocal);
        Intent intent = getIntent();
        String title = intent.getStringExtra("key_web_title");
        if (title != null) {
            navigationBar.setTitle(title);
        }
        WebView webView = (WebView) findViewById(R.id.protocal_webview);
        EProtocalType type = (EProtocalType) intent.getSerializableExtra("protocalKey");
        if (type != null) {
            webView.loadUrl(Config.getServerUrl() + type.getPage());
        } else if (intent.getIntExtra("key_type", 0) == 1) {
            webView.loadDataWithBaseURL(null, intent.getStringExtra("key_web_html"), "text/html", "utf-8", null);
        } else if (intent.getStringExtra("key_web_url") != null) {
            webView.loadUrl(intent.getStringExtra("key_web_url"));
        }
        agreeButton = findViewById(R.id.protocal_agree_btn);
        disagreeButton = findViewById(R.id.protocal_disagree_btn);
        if ("action.show.button".equals(intent.getAction())) {
            agreeButton.setVisibility(View.VISIBLE);
            disagreeButton.setVisibility(View.VISIBLE);
            agreeButton.setOnClickListener(this);
            disagreeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onViewClick(View view) {
        setResult(view == agreeButton ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
