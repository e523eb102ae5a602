package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards a debounced click on the cover entry to the activity's onClick.
 */
class SettingActivity$$ViewInjector$7 extends DebouncingOnClickListener {
    final SettingActivity$$ViewInjector injector;
    final SettingActivity target;

    SettingActivity$$ViewInjector$7(SettingActivity$$ViewInjector injector, SettingActivity target) {
        this.injector = injector;
        this.target = target;
    }

    @Override
    public final void doClick(View view) {
        // The view is passed through unchanged so onClick can switch on its id.
        this.target.onClick(view);
    }
}
