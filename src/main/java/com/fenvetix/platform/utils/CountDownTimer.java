/*
 * Runs a countdown on an Android Handler. start records an end time on the elapsed-realtime clock
 * and posts message 1. Each handled message either finishes, waits out a last partial interval, or
 * calls onTick and schedules the next message. cancel removes pending messages and sets a flag
 * that stops rescheduling after a tick in progress.
 */
package com.fenvetix.platform.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;
    final long countDownInterval;
    long stopTimeMillis;
    boolean cancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    public abstract void onFinish();

    public abstract void onTick();

    public final synchronized CountDownTimer start() {
        // A non-positive duration calls onFinish at once, inside start's lock, and posts no
        // message.
        if (millisInFuture <= 0L) {
            onFinish();
        } else {
            stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
            cancelled = false;
        }
        return this;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0L) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {

                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick();

                    long delay;
                    // If onTick overran, whole intervals are added until the delay is no longer
                    // negative, so missed ticks are skipped instead of fired back to back. For
                    // example, an interval of 1000 and a tick taking 2300 ms give -1300, then
                    // -300, then 700.
                    for (delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime(); delay < 0L; delay += countDownInterval) {

                    }
                    if (!cancelled)
                        sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

}
