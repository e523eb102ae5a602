package com.dalbelia.bankcard.lisence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Timer service of the bank-card recogniser, started with it and kept running.
 */
public class TimeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
