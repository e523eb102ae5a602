package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvetix.ui.component.CircleImageView;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds layout views, including the avatar, to the activity's fields by id and wires the report
 * button click.
 */
public class ReportUserActivity$$ViewInjector implements ButterKnife.Injector<ReportUserActivity> {
    @Override
    public void inject(ButterKnife.Finder finder, ReportUserActivity target, Object source) {
        target.imageItem = ((CircleImageView) ((View) finder.findRequiredView(source, 2131624148, "field 'imageItem'")));
        target.tvTitle = ((TextView) ((View) finder.findRequiredView(source, 2131624149, "field 'tvTitle'")));
        target.tvContent = ((TextView) ((View) finder.findRequiredView(source, 2131624154, "field 'tvContent'")));
        target.checkOne = ((RadioButton) ((View) finder.findRequiredView(source, 2131624524, "field 'checkOne'")));
        target.checkTwo = ((RadioButton) ((View) finder.findRequiredView(source, 2131624525, "field 'checkTwo'")));
        target.checkThree = ((RadioButton) ((View) finder.findRequiredView(source, 2131624526, "field 'checkThree'")));
        target.checkFour = ((RadioButton) ((View) finder.findRequiredView(source, 2131624527, "field 'checkFour'")));
        target.checkFive = ((RadioButton) ((View) finder.findRequiredView(source, 2131624528, "field 'checkFive'")));
        // The button view is kept in a local so the same view gets both the field and the click
        // listener.
        View view = (View) finder.findRequiredView(source, 2131624529, "field 'buttonReport' and method 'onViewClicked'");
        target.buttonReport = ((Button) view);
        view.setOnClickListener(new SubmitClickListener(this, target));
    }

    /**
     * Clears every bound field. Any later use of them throws NullPointerException.
     */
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
     * Click handler for the report button. It forwards each click that DebouncingOnClickListener lets
     * through to onSubmitClick.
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
