/*
 * Binds the user-report screen's views to a ReportUserActivity and wires its report button to the
 * activity's submit handler. inject resolves each id through the Finder, casts the view to the
 * field's widget type and stores it on the target, including the round avatar view. reset nulls
 * the same nine fields. Unlike the content-report binder, it binds no layout root field.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.CircleImageView;
import butterknife.internal.DebouncingOnClickListener;

public class ReportUserActivity$$ViewInjector implements ButterKnife.Injector<ReportUserActivity> {
    @Override
    public void inject(ButterKnife.Finder finder, ReportUserActivity target, Object source) {
        // findRequiredView throws if the id is not in the inflated layout, and the quoted text
        // identifies the field in that error.
        target.imageItem = ((CircleImageView) ((View) finder.findRequiredView(source, R.id.image_item, "field 'imageItem'")));
        target.tvTitle = ((TextView) ((View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'")));
        target.tvContent = ((TextView) ((View) finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'")));
        target.checkOne = ((RadioButton) ((View) finder.findRequiredView(source, R.id.check_one, "field 'checkOne'")));
        target.checkTwo = ((RadioButton) ((View) finder.findRequiredView(source, R.id.check_two, "field 'checkTwo'")));
        target.checkThree = ((RadioButton) ((View) finder.findRequiredView(source, R.id.check_three, "field 'checkThree'")));
        target.checkFour = ((RadioButton) ((View) finder.findRequiredView(source, R.id.check_four, "field 'checkFour'")));
        target.checkFive = ((RadioButton) ((View) finder.findRequiredView(source, R.id.check_five, "field 'checkFive'")));
        // This single lookup feeds both the button field and the click listener attached below.
        View view = (View) finder.findRequiredView(source, R.id.button_report, "field 'buttonReport' and method 'onViewClicked'");
        target.buttonReport = ((Button) view);
        view.setOnClickListener(new SubmitClickListener(this, target));
    }

    @Override
    public void reset(ReportUserActivity target) {
        target.imageItem = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.checkOne = null;
        target.checkTwo = null;
        target.checkThree = null;
        target.checkFour = null;
        target.checkFive = null;
        target.buttonReport = null;
    }

    /**
     * This extends ButterKnife's debouncing listener, so rapid repeated taps are filtered before
     * onSubmitClick runs.
     */
    private static final class SubmitClickListener extends DebouncingOnClickListener {
        final ReportUserActivity$$ViewInjector injector;
        final ReportUserActivity target;

        SubmitClickListener(ReportUserActivity$$ViewInjector injector, ReportUserActivity reportUserActivity) {
            this.injector = injector;
            this.target = reportUserActivity;
        }

        @Override
        public final void doClick(View view) {
            this.target.onSubmitClick();
        }
    }
}
