package com.fenvetix.core.fileupgrade;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the outcome of the local file check: a failure (what 0) is broadcast as
 * "com.fenvetix.fileupgrade.local_file_invalided" (BaseActionBarActivity listens); then the start
 * in arg1 is stopped.
 */
final class CheckLocalFileService$ServiceHandler extends Handler {
    final CheckLocalFileService service;

    CheckLocalFileService$ServiceHandler(CheckLocalFileService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            service.sendBroadcast(new Intent("com.fenvetix.fileupgrade.local_file_invalided"));
        }
        service.stopSelf(msg.arg1);
    }
}
