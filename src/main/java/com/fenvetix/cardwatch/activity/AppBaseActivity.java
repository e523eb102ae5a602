package com.fenvetix.cardwatch.activity;

import android.os.Bundle;

import com.fenvetix.platform.activity.BaseActionBarActivity;

/**
 * Base of the app's own screens: the platform base (navigation bar, login check through the
 * platform login screens, content built in initContent) with a switch for the title bar.
 */
public abstract class AppBaseActivity extends BaseActionBarActivity {

    @Override
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Screens that show no title bar return false; the bar is then hidden once the content is set.
     */
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!isTitleBarEnabled()) {
            hideNavigationBar();
        }
    }
}
