/*
 * On any broadcast it receives, schedules a check that starts StepService when
 * DeamonAppUtils.isServiceRunning returns false for its class name. The check runs as a
 * StartStepServiceTask posted to a Handler bound to the thread that called onReceive, so it
 * executes after onReceive returns.
 */
package com.fenvetix.platform.step.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.platform.step.service.StepService;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
      new Handler().post(new StartStepServiceTask(this, context));
  }

  private static final class StartStepServiceTask implements Runnable {
    final ConnectionChangeReceiver receiver;
    final Context context;

    StartStepServiceTask(ConnectionChangeReceiver receiver, Context context) {
      this.receiver = receiver;
      this.context = context;
    }

    @Override
    public void run() {
      String serviceName = "com.fenvetix.platform.step.service.StepService";
      DeamonAppUtils.getInstance();
      // Starting only when the service is not running keeps repeated broadcasts from sending a
      // fresh start command each time.
      if (!DeamonAppUtils.isServiceRunning(context, serviceName)) {
        context.startService(new Intent(context, StepService.class));
      }
    }
  }
}
