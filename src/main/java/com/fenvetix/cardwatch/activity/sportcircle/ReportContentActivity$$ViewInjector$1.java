package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the report button. It forwards each click that DebouncingOnClickListener lets
 * through to onSubmitClick.
 */
class ReportContentActivity$$ViewInjector$1 extends DebouncingOnClickListener {
  final ReportContentActivity$$ViewInjector injector;
  final ReportContentActivity target;

  ReportContentActivity$$ViewInjector$1(ReportContentActivity$$ViewInjector injector, ReportContentActivity target)
  {
    this.injector = injector;
    this.target = target;
  }

  @Override
  public final void doClick(View view)
  {
    target.onSubmitClick();
  }
}
