/*
 * Binds the settings screen's views to SettingActivity and routes their clicks back to it. inject
 * looks up each view by id in the source through the Finder, casts it to the type of the matching
 * SettingActivity field and stores it there. For seven of the eight views it also attaches a click
 * listener that forwards to the activity's single onClick, which tells the rows apart by view id.
 * reset clears the same eight fields. inject needs the layout holding these ids to be in place
 * before it runs.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;
import butterknife.internal.DebouncingOnClickListener;

public class SettingActivity$$ViewInjector implements Injector<SettingActivity> {
    /**
     * Each lookup goes through findRequiredView, which fails when the id is absent and puts the
     * description string into that error. A layout lacking one of these ids therefore stops
     * injection partway, with the fields found before it already set.
     */
    @Override
    public void inject(Finder finder, SettingActivity target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.lb_setAccountSafe, "field 'lb_setAccountSafe' and method 'onClick'");
        // The cast must match the widget class in the layout: the account row is a LabelItemView
        // while the other six rows are TwoLineTextView, and a mismatch throws ClassCastException
        // here.
        target.accountSafeView = (LabelItemView)view;
        view.setOnClickListener(new AccountSafeClickListener(this, target));
        // The same local is reused for every lookup, so each row's find, assign and attach steps
        // must stay together or a listener lands on the wrong view.
        view = (View) finder.findRequiredView(source, R.id.lv_setBaseInfo, "field 'lv_setBaseInfo' and method 'onClick'");
        target.baseInfoView = (TwoLineTextView)view;
        view.setOnClickListener(new BaseInfoClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.lb_setPersonInfo, "field 'lb_setPersonInfo' and method 'onClick'");
        target.personInfoView = (TwoLineTextView)view;
        view.setOnClickListener(new PersonInfoClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.lb_setMainPage, "field 'lb_setMainPage' and method 'onClick'");
        target.mainPageView = (TwoLineTextView)view;
        view.setOnClickListener(new MainPageClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.lbSetSportGoal, "field 'lbSetSportGoal' and method 'onClick'");
        target.sportGoalView = (TwoLineTextView)view;
        view.setOnClickListener(new SportGoalClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.lbSetSportSource, "field 'lbSetSportSource' and method 'onClick'");
        target.sportSourceView = (TwoLineTextView)view;
        view.setOnClickListener(new SportSourceClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.lbSettingCover, "field 'lbSettingCover' and method 'onClick'");
        target.coverView = (TwoLineTextView)view;
        view.setOnClickListener(new CoverClickListener(this, target));
        // The divider under the main page row is bound without a listener; SettingActivity hides
        // it together with mainPageView.
        target.mainPageLine = (View) finder.findRequiredView(source, R.id.v_mainPageLine, "field 'v_mainPageLine'");
    }

    /**
     * Nulls the eight fields so the activity drops its view references; the listeners stay
     * attached to the views and still hold the target.
     */
    @Override
    public void reset(SettingActivity target) {
        target.accountSafeView = null;
        target.baseInfoView = null;
        target.personInfoView = null;
        target.mainPageView = null;
        target.sportGoalView = null;
        target.sportSourceView = null;
        target.coverView = null;
        target.mainPageLine = null;
    }

    /**
     * Listener for the account safety row. DebouncingOnClickListener calls doClick for a click and
     * filters a repeat that arrives before the previous one has been handled, so a double tap does
     * not run onClick twice.
     */
    private static final class AccountSafeClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        /**
         * Keeps the target so doClick can reach it.
         */
        AccountSafeClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            // Passes the clicked view itself, so onClick can switch on that view's id.
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding as AccountSafeClickListener, for the basic info row.
     */
    private static final class BaseInfoClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        BaseInfoClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding, for the personal info row.
     */
    private static final class PersonInfoClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        PersonInfoClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding, for the main page display row.
     */
    private static final class MainPageClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        MainPageClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding, for the sport goal row; onClick still checks the device connection.
     */
    private static final class SportGoalClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        SportGoalClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding, for the sport data source row.
     */
    private static final class SportSourceClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        SportSourceClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }

    /**
     * Same forwarding, for the cover row.
     */
    private static final class CoverClickListener extends DebouncingOnClickListener {
        final SettingActivity$$ViewInjector injector;
        final SettingActivity target;

        CoverClickListener(SettingActivity$$ViewInjector injector, SettingActivity target) {
            this.injector = injector;
            this.target = target;
        }

        @Override
        public final void doClick(View view) {
            this.target.onClick(view);
        }
    }
}
