/*
 * Lets the user turn a step target on or off and pick its value, then returns both to the caller
 * as an activity result. initViews reads the current state and target from the Intent and wires
 * the switch, wheel and back button. setupStepWheel then fills the wheel with 1000 to 20000 steps
 * and shows or hides it by state. The switch listener and setupStepWheel both go through
 * enableTargetStep and disableTargetStep, which keep the switch, the wheel's visibility and
 * targetStepState in step. Both the system back key and the navigation back item return the state
 * and the wheel's current value with RESULT_OK.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.platform.view.swichview.SwitchView;
import com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter;
import com.fenvetix.ui.pickerview.lib.WheelView;

import java.util.ArrayList;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.pickerview.listener.OnItemSelectedListener;

public class SportStepActivity extends AppBaseActivity {

    private SwitchView switchView;
    WheelView wheelView;

    /**
     * This is the target from the Intent and is 0 when absent. The wheel listener updates it, but
     * the returned step is read from the wheel itself.
     */
    int targetStepNum;

    /**
     * A value of 1 means the target is on, and any other value from the Intent is treated as off
     * and becomes 0.
     */
    int targetStepState;

    /**
     * This is a raw list of labels such as "1000 步", and entries are cast back to String when
     * read.
     */
    ArrayList stepOptions = new ArrayList();

    private String circleId;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sport_step);
        // initViews must run first, because setupStepWheel needs the wheel view and the Intent
        // values that initViews reads.
        initViews();
        setupStepWheel();
    }

    private void setupStepWheel() {
        // 步数初始化
        for (int i = 1000; i <= 20000; i += 1000) {
            stepOptions.add(i + " 步");
        }
        wheelView.setAdapter(new ArrayWheelAdapter(stepOptions, (byte) 0));
        // A target of 8000 selects index 7. A target with no matching label, such as the default 0
        // or 8500, makes lastIndexOf return -1.
        wheelView.setCurrentItem(stepOptions.lastIndexOf(targetStepNum + " 步"));

        if (targetStepState == 1) {
            enableTargetStep();
        } else {
            disableTargetStep();
        }
    }

    private void initViews() {


        circleId = getIntent().getStringExtra("circleId");
        targetStepState = getIntent().getIntExtra("targetStepState", 0);
        targetStepNum = getIntent().getIntExtra("targetStepNum", 0);

        navigationBar.setVisibility(View.VISIBLE);
        navigationBar.setOnNavBarClickListener(new BackClickListener(this));


        switchView = (SwitchView) findViewById(R.id.switch_view);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        wheelView.setup();

        switchView.setOnStateChangedListener(new TargetStepSwitchListener(this));

        wheelView.setOnItemSelectedListener(new StepSelectedListener(this));

    }

    final void enableTargetStep(){
        switchView.setOpened(true);
        wheelView.setVisibility(View.VISIBLE);
        targetStepState = 1;
    }

    final void disableTargetStep() {
        switchView.setOpened(false);
        wheelView.setVisibility(View.GONE);
        targetStepState = 0;
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so it is in place when
     * the caller receives it.
     */
    @Override
    public void onBackPressed() {
        // 将目标步数状态返回给上一页
        int num = Integer.parseInt(((String)stepOptions.get(wheelView.getCurrentItem()))
                .replace(" ", "")
                .replace("步", ""));
        // num comes from the selected label: "8000 步" loses its space and then its 步 to give 8000.
        Intent intent = new Intent();
        intent.putExtra("state", targetStepState);
        intent.putExtra("step", num);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private static final class BackClickListener implements NavigationBar.OnNavBarClickListener {
        final SportStepActivity activity;

        BackClickListener(SportStepActivity sportStepActivity) {
            this.activity = sportStepActivity;
        }

        @Override
        public final void onNavItemClick(NavigationBar.NavigationBarItem item) {

            // Only the back item is handled here. It returns the same extras as onBackPressed but
            // closes the activity with finish() directly.
            if (NavigationBar.NavigationBarItem.back == item) {
                // 将目标步数状态返回给上一页
                int num = Integer.parseInt(((String)activity.stepOptions.get(activity.wheelView.getCurrentItem()))
                        .replace(" ", "")
                        .replace("步", ""));
                Intent intent = new Intent();
                intent.putExtra("state", activity.targetStepState);
                intent.putExtra("step", num);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    private static final class TargetStepSwitchListener
      implements SwitchView.OnStateChangedListener
    {
      final SportStepActivity activity;

      TargetStepSwitchListener(SportStepActivity activity)
      {
        this.activity = activity;
      }

      /**
       * Switch toggles go through the activity's enable and disable helpers, so the wheel's
       * visibility and targetStepState follow the switch.
       */
      public final void toggleToOn(SwitchView switchView)
      {
        activity.enableTargetStep();
      }

      public final void toggleToOff(SwitchView switchView)
      {
        activity.disableTargetStep();
      }
    }

    private static final class StepSelectedListener
      implements OnItemSelectedListener
    {
      final SportStepActivity activity;

      StepSelectedListener(SportStepActivity activity)
      {
        this.activity = activity;
      }

      public final void onStepSelected(int index)
      {
        // The label's 步 is removed and the result trimmed, so "12000 步" gives 12000.
        activity.targetStepNum = Integer.parseInt(((String)activity.stepOptions.get(index)).replace("步", "").trim());
      }
    }
}
