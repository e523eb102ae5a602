/*
 * Fills the sleepSwitch and heartRateSwitch fields of HomeShowSettingActivity from their view ids
 * when ButterKnife.inject runs, passing each field's description for the error on a missing view,
 * and sets both back to null in reset.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.LabelSwitch;

public class HomeShowSettingActivity$$ViewInjector implements ButterKnife.Injector<HomeShowSettingActivity> {
    @Override
    public void inject(final ButterKnife.Finder finder, final HomeShowSettingActivity target, Object source) {
        target.sleepSwitch = (LabelSwitch) ((View) finder.findRequiredView(source, R.id.ls_setting_home_sleep, "field 'ls_settingHomeSleep'"));
        target.heartRateSwitch = (LabelSwitch) ((View) finder.findRequiredView(source, R.id.ls_setting_home_heart_rate, "field 'ls_settingHomeHeartRate'"));
    }

    @Override
    public void reset(HomeShowSettingActivity target) {
        target.sleepSwitch = null;
        target.heartRateSwitch = null;
    }
}
