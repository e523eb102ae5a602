package com.fenvetix.platform.step.sensor;

import java.util.TimerTask;

class StepInAcceleration$TimeCount$1 extends TimerTask {
    final StepInAcceleration$TimeCount timeCount;

    StepInAcceleration$TimeCount$1(StepInAcceleration$TimeCount count) {
        super();
        timeCount = count;
    }

    @Override
    public void run() {
        // Runs every 2000 ms during state 2. If stepCount hasn't changed since the last run,
        // walking has ended: the timer stops, the state returns to idle, and endTime minus
        // startTime is added to both active totals.
        if (timeCount.owner.checkpoint == StepInAcceleration.stepCount) {
            timeCount.owner.timer.cancel();
            timeCount.owner.state = 0;
            timeCount.owner.checkpoint = -1;
            StepInAcceleration.resetTempCounter();
            StepMode.totalActiveTime =
                    (int) (StepMode.totalActiveTime + (timeCount.owner.endTime
                            - timeCount.owner.startTime));
            StepInAcceleration.activeTime =
                    (int) (StepInAcceleration.activeTime + (timeCount.owner.endTime
                            - timeCount.owner.startTime));
        } else {
            timeCount.owner.checkpoint = StepInAcceleration.stepCount;
        }
    }
}
