package com.fenvetix.core.fileupgrade;

import android.util.Log;

/**
 * 文件升级模块的日志
 */
final class LOG {
    private static final String TAG = "FileUpgrade";

    private LOG() {
    }

    /**
     * A Throwable as the last argument is logged with its stack; other arguments fill the format.
     */
    static void print(String format, Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            Log.w(TAG, String.valueOf(format), (Throwable) args[args.length - 1]);
            return;
        }
        try {
            Log.d(TAG, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
        } catch (RuntimeException e) {
            Log.d(TAG, String.valueOf(format));
        }
    }
}
