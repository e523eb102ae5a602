/*
 * ButterKnife injector for AddSportDataSourceActivity: inject finds the view with id switch_view
 * and assigns it to the activity's package-private switchView, failing if the view is missing;
 * reset clears the field again.
 */
package com.fenvetix.cardwatch.activity.home;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.view.swichview.SwitchView;

public class AddSportDataSourceActivity$$ViewInjector implements ButterKnife.Injector<AddSportDataSourceActivity> {
    @Override
    public void inject(ButterKnife.Finder finder, AddSportDataSourceActivity target, Object source) {
        target.switchView = (SwitchView) finder.findRequiredView(source, R.id.switch_view, "field 'switchView'");
    }

    @Override
    public void reset(AddSportDataSourceActivity target) {
		target.switchView = null;
    }
}
