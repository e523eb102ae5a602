package com.sensetime.stlivenesslibrary;

import android.content.Context;

/**
 * Stand-in for the SenseTime liveness engine (outside native code that can't be had): called
 * members only. It walks the motion list set by the caller and counts a motion as passed when the
 * luminance of consecutive NV21 frames changes by more than a threshold (something moved); a
 * nearly black frame counts as the tracked face being lost.
 */
public class LivenessDetector {
    private static final int MOVE_THRESHOLD = 12;
    private static final int DARK_LEVEL = 8;

    private Motion[] motions = new Motion[0];
    private int current = 0;
    private boolean started = false;
    private int lastMean = -1;

    public LivenessDetector(Context context) {
    }

    public void createHandleOrNot() {
    }

    public void endWrapper() {
        started = false;
        current = 0;
        lastMean = -1;
    }

    public void setMotionList(Motion[] motions) {
        this.motions = motions;
    }

    public void start(int config) {
        started = true;
        current = 0;
        lastMean = -1;
    }

    public DetectStatus detectNV21(byte[] data, int width, int height, int orientation, double timestamp) {
        int pixels = Math.min(width * height, data.length);
        if (pixels <= 0) {
            return DetectStatus.DETECTING;
        }
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += data[i] & 0xff;
        }
        int mean = (int) (sum / pixels);
        int previous = lastMean;
        lastMean = mean;
        if (mean < DARK_LEVEL) {
            return DetectStatus.TRACKING_MISSED;
        }
        if (!started || current >= motions.length || previous < 0) {
            return DetectStatus.DETECTING;
        }
        if (Math.abs(mean - previous) > MOVE_THRESHOLD) {
            current++;
            return DetectStatus.PASSED;
        }
        return DetectStatus.DETECTING;
    }

    public enum Motion {
        BLINK, NOD, MOUTH, YAW
    }

    public enum DetectStatus {
        DETECTING, TRACKING_MISSED, PASSED
    }
}
