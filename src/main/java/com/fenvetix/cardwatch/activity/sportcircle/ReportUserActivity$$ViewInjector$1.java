package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the report button. It forwards each click that DebouncingOnClickListener lets
 * through to onSubmitClick.
 */
class ReportUserActivity$$ViewInjector$1 extends DebouncingOnClickListener {
    final ReportUserActivity$$ViewInjector injector;
    final ReportUserActivity target;

    ReportUserActivity$$ViewInjector$1(ReportUserActivity$$ViewInjector injector, ReportUserActivity reportUserActivity) {
        this.injector = injector;
        this.target = reportUserActivity;
    }

    @Override
    public final void doClick(View view) {
        this.target.onSubmitClick();
    }
}
