package com.fenvetix.platform.step.sensor;

public interface StepMode$StepCountListener {
    /**
     * Called once per step counted in state 2. Probe steps committed in bulk do not trigger it.
     */
    public void onStepCounted();
}
