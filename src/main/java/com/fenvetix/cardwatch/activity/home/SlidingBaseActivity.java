/*
 * Activity base that delegates sliding-menu behaviour to a SlidingActivityHelper. The helper is
 * built in onCreate and must exist before onPostCreate, findViewById, state saving, behind-content
 * setup or key handling use it. View lookup falls back to the helper when the activity's own
 * hierarchy lacks the id, and key-up events go to the helper first.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.ui.slidingmenu.SlidingActivityHelper;

public class SlidingBaseActivity extends AppBaseActivity {
    private SlidingActivityHelper slidingHelper;

    /**
     * Final and empty, so subclasses cannot put content setup here and must build their views
     * another way.
     */
    @Override
    protected final void initContent(Bundle savedInstanceState) {
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.slidingHelper = new SlidingActivityHelper(this);
        this.slidingHelper.onCreate();
    }

    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.slidingHelper.onPostCreate(savedInstanceState);
    }

    public View findViewById(final int id) {
        final View v = super.findViewById(id);
        return (v == null) ? this.slidingHelper.findViewById(id) : v;
    }

    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.slidingHelper.onSaveInstanceState(outState);
    }

    public void setBehindContentView(final View v) {
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.attachBehindContent(v);
    }

    private void attachBehindContent(final View v) {
        this.slidingHelper.setBehindContentView(v);
    }

    /**
     * The activity's own key-up handling runs only when the helper does not consume the key.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = this.slidingHelper.onKeyUp(keyCode);
        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
