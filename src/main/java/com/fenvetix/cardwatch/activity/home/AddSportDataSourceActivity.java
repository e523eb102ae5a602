/*
 * Shows one switch that mirrors and edits the stored step-service flag. initContent sets the
 * switch from StepServiceFlagController, and each toggle moves the switch and then writes the new
 * value back.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.view.swichview.SwitchView;

public class AddSportDataSourceActivity extends AppBaseActivity {
    SwitchView switchView;

    public AddSportDataSourceActivity() {}

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.add_sport_data_source_activity);

        navigationBar.setTitle(getString(R.string.add_sport_data_source_activity_text_1));

        // switchView is assigned by the injector in this package, so injection must have run
        // before initContent dereferences the field here.
        switchView.setOpened(StepServiceFlagController.getFlag(getApplicationContext()));
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public final void toggleToOn(SwitchView switchView1) {
                // The listener moves the switch itself before saving, so the visible state and the
                // stored flag change together.
                switchView1.toggleSwitch(true);

                StepServiceFlagController.setFlag(getApplicationContext(), true);
            }

            @Override
            public final void toggleToOff(SwitchView switchView1) {
                switchView1.toggleSwitch(false);

                StepServiceFlagController.setFlag(getApplicationContext(), false);
            }
        });
    }

}
