package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.TwoLineTextView;

/**
 * Binds the settings entries to SettingActivity fields and routes their clicks to onClick; reset
 * clears the bindings.
 */
public class SettingActivity$$ViewInjector implements Injector<SettingActivity> {
    @Override
    public void inject(Finder finder, SettingActivity target, Object source) {
        // Every lookup is required, so a layout missing any of these ids fails here instead of
        // leaving a null field.
        View view = (View) finder.findRequiredView(source, (int) R.id.lb_setAccountSafe, "field 'lb_setAccountSafe' and method 'onClick'");
        // The cast fails if the layout declares a different view type for this id.
        target.accountSafeView = (LabelItemView)view;
        // Each entry gets its own listener object, but all of them call the same onClick.
        view.setOnClickListener(new SettingActivity$$ViewInjector$1(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lv_setBaseInfo, "field 'lv_setBaseInfo' and method 'onClick'");
        target.baseInfoView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$2(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lb_setPersonInfo, "field 'lb_setPersonInfo' and method 'onClick'");
        target.personInfoView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$3(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lb_setMainPage, "field 'lb_setMainPage' and method 'onClick'");
        target.mainPageView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$4(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lbSetSportGoal, "field 'lbSetSportGoal' and method 'onClick'");
        target.sportGoalView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$5(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lbSetSportSource, "field 'lbSetSportSource' and method 'onClick'");
        target.sportSourceView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$6(this, target));
        view = (View) finder.findRequiredView(source, (int) R.id.lbSettingCover, "field 'lbSettingCover' and method 'onClick'");
        target.coverView = (TwoLineTextView)view;
        view.setOnClickListener(new SettingActivity$$ViewInjector$7(this, target));
        // The divider is bound without a listener; refreshMainPageSetting hides it together with
        // the home display entry.
        target.mainPageLine = (View) finder.findRequiredView(source, (int) R.id.v_mainPageLine, "field 'v_mainPageLine'");
    }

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
}
