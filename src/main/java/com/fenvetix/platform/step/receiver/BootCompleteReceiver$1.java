package com.fenvetix.platform.step.receiver;

import android.content.Context;
import android.content.Intent;

import com.fenvetix.platform.step.service.StepService;

class BootCompleteReceiver$1 implements Runnable {
    final BootCompleteReceiver receiver;
    final Context context;

    BootCompleteReceiver$1(BootCompleteReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        String serviceName = "com.fenvetix.platform.step.service.StepService";
        DeamonAppUtils.getInstance();
        // StepService is started only when not already running. The check matches the class name
        // string, so renaming the service means updating it.
        if (!DeamonAppUtils.isServiceRunning(context, serviceName)) {
            context.startService(new Intent(context, StepService.class));
        }
    }
}
