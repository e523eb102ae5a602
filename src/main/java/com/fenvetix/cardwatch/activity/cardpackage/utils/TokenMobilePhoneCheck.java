/*
 * Counts elapsed seconds on a java.util.Timer and reports each tick, then one timeout, to the
 * registered callback. Callers take the shared instance, set the callback, then call start. Every
 * callback runs on the timer's background thread, not the UI thread. stop cancels the current
 * timer, and a later start builds a fresh one.
 */
package com.fenvetix.cardwatch.activity.cardpackage.utils;

import com.fenvetix.library.util.DeviceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TokenMobilePhoneCheck {
    private Timer timer;
    private TimerTask timerTask;
    private TokenMobilePhoneCheckCallback callback;
    /**
     * Set to 0 by start and raised by one on each tick; only the timer task reads it.
     */
    int elapsedSeconds;

    private static TokenMobilePhoneCheck instance = null;

    private TokenMobilePhoneCheck() {}

    public static TokenMobilePhoneCheck getInstance() {
        if (instance == null) {
            instance = new TokenMobilePhoneCheck();
        }
        return instance;
    }

    public final TokenMobilePhoneCheckCallback getCallback() {
        return callback;
    }

    public final void setCallback(TokenMobilePhoneCheckCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call creates a new Timer and cancels any previous one, so only one timer ticks at a
     * time.
     */
    public final void start() {
        if (timer != null) {
            timer.cancel();
        }
        elapsedSeconds = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                getCallback().onTick(elapsedSeconds);

                // The first run has delay 0, so tick 30 comes about 29 seconds after start; the
                // stop call here prevents tick 31.
                if (elapsedSeconds >= 30) {
                    stop();
                    DeviceUtil.getManufacturer();
                    // For the two named manufacturers a timeout fires only when the SDK level
                    // parses above 21; at 21 or lower no timeout method runs. The contains check
                    // is case-sensitive.
                    if (DeviceUtil.getManufacturer().contains("HUAWEI")) {
                        if (Integer.parseInt(DeviceUtil.getSdkVersion()) > 21)
                        {
                            getCallback().onHuaweiTimeout();
                        }
                    } else if (DeviceUtil.getManufacturer().contains("Xiaomi")) {
                        if (Integer.parseInt(DeviceUtil.getSdkVersion()) > 21)
                        {
                            getCallback().onXiaomiTimeout();
                        }
                    } else {
                        getCallback().onOtherTimeout();
                    }
                }//end of if
            }//end of run()
        };

        timer.schedule(timerTask, 0, 1000);
    }

    public final void stop() {
        timer.cancel();
    }

}
