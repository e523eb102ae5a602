package com.fenvetix.platform.step.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
      // Posts the check to this thread's looper so it runs after onReceive returns.
      new Handler().post(new ConnectionChangeReceiver$1(this, context));
  }
}
