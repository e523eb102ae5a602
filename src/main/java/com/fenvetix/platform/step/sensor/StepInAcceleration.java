/*
 * Counts steps from the accelerometer. It takes the length of each acceleration vector, finds
 * peaks in that stream, and accepts a peak that comes 200 to 2000 ms after the last one and rises
 * far enough above the preceding valley, a margin that adapts to recent peaks. Accepted steps
 * drive a state machine. The first step opens a TimeCount window that buffers steps in
 * tempStepCount and drops them if a tick sees none new. When the window finishes, the buffer joins
 * the shared counters. A Timer then ends the session once a 2 s check finds no new step, adding
 * its length to the active-time totals.
 */
package com.fenvetix.platform.step.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.fenvetix.platform.step.StepServiceFlagController;
import com.fenvetix.platform.utils.CountDownTimer;

import java.util.Timer;
import java.util.TimerTask;

public class StepInAcceleration extends StepMode {
    boolean isAbove;
    int lastAboveCount;
    float peakValue;
    float valleyValue;
    /**
     * Smallest peak-to-valley rise that still moves lastStepTime and feeds the adaptive threshold,
     * even when it is too small to count as a step.
     */
    final float baseThreshold = 1.7f;
    /**
     * Rise needed to count a step. It starts at 2.0 and is replaced by updateThreshold once five
     * rises are buffered.
     */
    float stepThreshold = 2.0f;
    private static float magnitude = 0;
    /**
     * Steps buffered during the warm-up window. It is static, so every instance shares it, and
     * resetTempCounter clears it.
     */
    static int tempStepCount = 0;
    long endTime = 0L;
    Timer timer;
    private long countDownMillis = 3000;
    /**
     * 0 means idle, 1 means the warm-up window is running, and 2 means steps count directly into
     * stepCount until the inactivity check sets state back to 0.
     */
    int state = 0;
    private final String tag = "StepInAcceleration";
    int aboveCount;
    boolean wasAbove;
    long prevTime;
    long curTime;
    /**
     * Count seen at the previous TimeCount tick or inactivity check. -1 means no check has run
     * yet, so the first check never matches.
     */
    int checkpoint = -1;
    TimeCount timeCount;
    long startTime = 0L;
    long lastStepTime = 0L;
    float avgMagnitude = 0f;
    float prevMagnitude = 0f;
    /**
     * A peak counts only when the previous magnitude is at least minPeak and below maxPeak. At
     * rest the magnitude is about 9.8, gravity alone.
     */
    float minPeak = 11.0f;
    float maxPeak = 19.6f;
    final int windowSize = 5;
    /**
     * Holds up to windowSize recent rises. peakCount stops growing at windowSize, and from then on
     * the buffer works as a sliding window.
     */
    float[] peakBuffer = new float[windowSize];
    int peakCount = 0;

    // 重设临时计步器
    static void resetTempCounter() {
        tempStepCount = 0;
    }

    public StepInAcceleration(Context context, StepMode.StepCountListener listener) {
        super(context, listener);
    }

    @Override
    protected final void startListening() {
        registerSensor();
    }

    // 注册感应器
    private final void registerSensor() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Listens at SENSOR_DELAY_UI. The boolean result is stored in registered, which start()
        // returns to its caller.
        registered = sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI
        );
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // FLAG defaults to false, so no reading is processed until
        // StepServiceFlagController.setFlag(context, true) has run.
        if (!StepServiceFlagController.getFlag(context)) {
            return;
        }

        synchronized (this) {
            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                handleAcceleration(event);
            }

        }
    }

    // 处理加速感应
    private synchronized void handleAcceleration(SensorEvent event) {
        // Uses the length of the x, y, z vector, so orientation does not matter: (0, 0, 9.8) and
        // (9.8, 0, 0) both give 9.8.
        magnitude = (float) Math.sqrt(Math.pow(event.values[0], 2) + Math.pow(event.values[1], 2)
                + Math.pow(event.values[2], 2));
        processMagnitude(magnitude);
    }

    // 处理加速度的值

    private void processMagnitude(float magnitude) {
        // The first reading only seeds prevMagnitude, because detectPeak needs a previous value to
        // compare against.
        if (prevMagnitude == 0) {
            prevMagnitude = magnitude;
            return;
        }

        if (detectPeak(magnitude, prevMagnitude)) {
            // lastStepTime starts at 0, so the first peak is always more than 2000 ms after it and
            // never counts. If its rise is at least baseThreshold, it only sets lastStepTime. A
            // second peak 500 ms later with a rise of 2.5 passes 200 ≤ 500 ≤ 2000 and 2.5 ≥ 2.0,
            // so it counts.
            prevTime = lastStepTime;
            curTime = System.currentTimeMillis();

            if (curTime - prevTime >= 200) {
                if (peakValue - valleyValue >= stepThreshold) {
                    if (curTime - prevTime <= 2000) {
                        lastStepTime = curTime;
                        stepDetected();

                    }
                }
            }

            // Runs for every peak spaced at least 200 ms apart, counted or not. A rise of at least
            // baseThreshold restarts the spacing clock and feeds updateThreshold. A rise of 1.8
            // under a threshold of 2.0 is therefore not counted, yet it still resets lastStepTime.
            if (curTime - prevTime >= 200)
                if (peakValue - valleyValue >= baseThreshold) {
                    lastStepTime = curTime;
                    stepThreshold = updateThreshold(peakValue - valleyValue);//峰值差
                }
        }

        prevMagnitude = magnitude;


    }

    private void stepDetected() {
        if (state == 0) {
            startTime = System.currentTimeMillis();
            timeCount = new TimeCount(this, countDownMillis);
            timeCount.start();
            state = 1;

        } else if (state == 1) {
            // During the window, steps are only buffered. They reach stepCount when TimeCount
            // finishes, or are dropped if a tick finds no new one.
            tempStepCount++;

        } else if (state == 2) {
            // After warm-up, each step goes straight to the shared counters and notifies the
            // listener. endTime marks the latest step, which sets the session length.
            stepCount += 1;
            recentStepCount++;


            endTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onStepCounted();
            }
        }
    }

    private boolean detectPeak(float xt, float xt_1) {
        // A peak is the point where a rising run of at least two readings turns to falling. With
        // magnitudes 10, 11, 12, 11.5, the valley becomes 10 and the run reaches aboveCount 2 at
        // 12. At 11.5 the method stores peakValue 12 and returns true, because 12 lies in
        // [minPeak, maxPeak).
        wasAbove = isAbove;
        if (xt >= xt_1) {
            aboveCount++;
            isAbove = true;
        } else {//xt < xt_1

            lastAboveCount = aboveCount;
            aboveCount = 0;
            isAbove = false;
        }
        if (!isAbove && wasAbove && lastAboveCount >= 2 && xt_1 >= minPeak && xt_1 < maxPeak) {
            peakValue = xt_1;
            return true;
            //谷点
        } else if (!wasAbove && isAbove) {
            valleyValue = xt_1;
        }
        return false;

    }

    /**
     * 计算阈值
     *
     * @return 阈值
     */
    private static float computeThreshold(float[] values) {

        float sum = 0f;
        int len = values.length;
        for (int i = 0; i < len; i++) {
            sum += values[i];
        }
        float avg = sum / len;

        // Maps the average of the five buffered rises to a threshold. Rises 5, 5, 6, 4, 5 average
        // 5 and give 2.3. An average of 8 or more gives 4.3, and one below 3 gives 1.7.
        if (avg >= 8) {
            return 4.3f;
        } else if (avg >= 7 && avg < 8) {
            return 3.3f;
        } else if (avg >= 4 && avg < 7) {
            return 2.3f;
        } else if (avg >= 3 && avg < 4) {
            return 2.0f;
        } else { //if(avg<3)
            return 1.7f;
        }
    }

    /**
     * 计步阈值
     */
    private float updateThreshold(float peakDiff) {
        float threshold = stepThreshold;
        // The first five rises only fill the buffer and leave stepThreshold unchanged. From the
        // sixth rise on, the threshold comes from the five rises already held, and only then is
        // the oldest dropped and the new one appended. Each rise therefore affects the next
        // update, not this one.
        if (peakCount < windowSize) {
            peakBuffer[peakCount] = peakDiff;

            peakCount++;
        } else {
            threshold = computeThreshold(peakBuffer);
            for (int i = 1; i < windowSize; i++) {
                peakBuffer[i - 1] = peakBuffer[i];
            }
            peakBuffer[windowSize - 1] = peakDiff;
        }
        return threshold;
    }

    static class TimeCount extends CountDownTimer {
        final StepInAcceleration owner;

        TimeCount(StepInAcceleration acceleration, long millisInFuture) {
            super(millisInFuture, 700);
            owner = acceleration;
        }

        @Override
        public final void onTick() {
            // Equal counts mean no step arrived since the previous tick, so the window is
            // abandoned and its buffered steps are discarded. The first tick, with checkpoint -1,
            // only records the count.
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
            owner.timeCount.cancel();
            // Moves the buffered steps into the shared totals without calling the listener, then
            // enters state 2 with endTime set to now.
            StepInAcceleration.stepCount += StepInAcceleration.tempStepCount;
            StepInAcceleration.recentStepCount += StepInAcceleration.tempStepCount;
            owner.checkpoint = -1;
            owner.endTime = System.currentTimeMillis();

            // Timer(true) runs the inactivity check on a daemon thread, first at once and then
            // every 2000 ms.
            owner.timer = new Timer(true);

            InactivityCheckTask task = new InactivityCheckTask(this);
            owner.timer.schedule(task, 0, 2000);
            owner.state = 2;
        }

    }

    private static final class InactivityCheckTask extends TimerTask {
        final TimeCount timeCount;

        InactivityCheckTask(TimeCount count) {
            super();
            timeCount = count;
        }

        @Override
        public void run() {
            // checkpoint holds stepCount here. The first run only stores it, and a later run that
            // finds it unchanged ends the session. For example, startTime 10000 and endTime 25000
            // add 15000 ms to totalActiveTime and activeTime.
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
}
