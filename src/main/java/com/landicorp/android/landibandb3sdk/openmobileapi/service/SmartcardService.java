package com.landicorp.android.landibandb3sdk.openmobileapi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The secure element service that LDDeviceOperatorServices starts beside itself. Its binder side
 * (SmartcardService2, sessions and channels of openmobileapi) is not in this tree yet, so it binds
 * nothing.
 */
public class SmartcardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
