package com.fenvetix.platform.step.sensor;

import com.fenvetix.platform.utils.CountDownTimer;

import java.util.Timer;

/**
 * Probe for state 1. Each tick compares tempStepCount with the previous tick's snapshot; if it
 * hasn't changed, the probe is dropped and its steps are discarded.
 */
class StepInAcceleration$TimeCount extends CountDownTimer {
    final StepInAcceleration owner;

    StepInAcceleration$TimeCount(StepInAcceleration acceleration, long millisInFuture) {
        super(millisInFuture, 700);
        owner = acceleration;
    }

    @Override
    public final void onTick() {
        if (owner.checkpoint == StepInAcceleration.tempStepCount) {
            owner.timeCount.cancel();
            owner.state = 0;
            owner.checkpoint = -1;
            StepInAcceleration.resetTempCounter();
        } else {
            owner.checkpoint = StepInAcceleration.tempStepCount;
        }

    }

    @Override
    public final void onFinish() {
        // A finished probe commits its steps to both counters, switches to state 2 and starts the
        // 2000 ms watch for inactivity.
        owner.timeCount.cancel();
        StepInAcceleration.stepCount += StepInAcceleration.tempStepCount;
        StepInAcceleration.recentStepCount += StepInAcceleration.tempStepCount;
        owner.checkpoint = -1;
        owner.endTime = System.currentTimeMillis();

        owner.timer = new Timer(true);

        StepInAcceleration$TimeCount$1 task = new StepInAcceleration$TimeCount$1(this);
        owner.timer.schedule(task, 0, 2000);
        owner.state = 2;
    }

}
