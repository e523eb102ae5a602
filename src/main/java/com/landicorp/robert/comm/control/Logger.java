package com.landicorp.robert.comm.control;

import android.util.Log;

/**
 * The link layer's log: each line goes to the Android log under its file name while the debug
 * level is above 0.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger shareInstance() {
        return INSTANCE;
    }

    private volatile int debugLevel = 1;

    public void setDebugLevel(int level) {
        debugLevel = level;
    }

    public void writeLog(String file, String message) {
        if (debugLevel > 0) {
            Log.w(file, message);
        }
    }
}
