package com.landicorp.robert.comm.control;

import android.util.Log;

/**
 * The link layer's log: each line goes to the Android log under its file name.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger shareInstance() {
        return INSTANCE;
    }

    public void writeLog(String file, String message) {
        Log.w(file, message);
    }
}
