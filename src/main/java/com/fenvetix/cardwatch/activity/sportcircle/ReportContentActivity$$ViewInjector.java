/*
 * Binds the report-content screen's views to the fields of a ReportContentActivity and wires its
 * report button to the activity's submit handler. inject looks up each view by resource id through
 * the Finder, casts it to the field's widget type and stores it on the target. reset clears the
 * same nine fields. inject must run before any activity code touches these fields.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;
import com.fenvetix.cardwatch.R;

public class ReportContentActivity$$ViewInjector
  implements ButterKnife.Injector<ReportContentActivity>
{
  public void inject(ButterKnife.Finder finder, ReportContentActivity target, Object source)
  {
    // findRequiredView throws when the id is absent from the layout, and the quoted string names
    // the field in that error message.
    target.tvTitle = ((TextView)((View)finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'")));
    target.tvContent = ((TextView)((View)finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'")));
    target.checkOne = ((RadioButton)((View)finder.findRequiredView(source, R.id.check_one, "field 'checkOne'")));
    target.checkTwo = ((RadioButton)((View)finder.findRequiredView(source, R.id.check_two, "field 'checkTwo'")));
    target.checkThree = ((RadioButton)((View)finder.findRequiredView(source, R.id.check_three, "field 'checkThree'")));
    target.checkFour = ((RadioButton)((View)finder.findRequiredView(source, R.id.check_four, "field 'checkFour'")));
    target.checkFive = ((RadioButton)((View)finder.findRequiredView(source, R.id.check_five, "field 'checkFive'")));
    // The lookup text names both the field and the click handler because this one view serves as
    // both.
    View view = (View)finder.findRequiredView(source, R.id.button_report, "field 'buttonReport' and method 'onViewClicked'");
    target.buttonReport = ((Button)view);
    view.setOnClickListener(new SubmitClickListener(this, target));
    target.activitySetting = ((LinearLayout)((View)finder.findRequiredView(source, R.id.activity_setting, "field 'activitySetting'")));
  }

  public void reset(ReportContentActivity target)
  {
    target.tvTitle = null;
    target.tvContent = null;
    target.checkOne = null;
    target.checkTwo = null;
    target.checkThree = null;
    target.checkFour = null;
    target.checkFive = null;
    target.buttonReport = null;
    target.activitySetting = null;
  }

    /**
     * This extends ButterKnife's debouncing listener, which filters repeated clicks that arrive in
     * quick succession before they reach onSubmitClick.
     */
    private static final class SubmitClickListener extends DebouncingOnClickListener {
      final ReportContentActivity$$ViewInjector injector;
      final ReportContentActivity target;

      SubmitClickListener(ReportContentActivity$$ViewInjector injector, ReportContentActivity target)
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
}
