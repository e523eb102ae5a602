package com.fenvetix.core.base;

import android.app.Activity;

/**
 * Told by each LKLActionBarActivity when it is created, comes to the front and is destroyed, so
 * that the app's launcher knows its stack of screens.
 */
public interface LKLActivityDelegate {

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityDestroyed(Activity activity);
}
