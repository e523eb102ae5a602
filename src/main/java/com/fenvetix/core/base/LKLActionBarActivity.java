package com.fenvetix.core.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a FragmentActivity that reports its life to the delegate the
 * subclass names.
 */
public abstract class LKLActionBarActivity extends FragmentActivity {

    protected abstract LKLActivityDelegate delegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate().onActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate().onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate().onActivityDestroyed(this);
    }
}
