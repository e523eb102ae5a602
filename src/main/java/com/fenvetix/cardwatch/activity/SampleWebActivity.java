/*
 * Opens a Cordova page from the bundled assets, always loading the sample route and ignoring the
 * requested URL.
 */
package com.fenvetix.cardwatch.activity;

import com.fenvetix.platform.activity.BaseCordovaWebActivity;

public class SampleWebActivity extends BaseCordovaWebActivity {
    @Override
    protected final String getStartUrl(String toUrl) {
        return "file:///android_asset/www/index-android.html#sample.main";
    }
}
