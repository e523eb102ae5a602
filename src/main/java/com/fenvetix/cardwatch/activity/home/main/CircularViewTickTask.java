/*
 * Run every 5 ms by startProgressTimer's Timer; sends message 73 carrying tickCount and then bumps
 * it, and handleMessage uses that value as the spinner's angle.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.os.Message;

import java.util.TimerTask;

class CircularViewTickTask extends TimerTask
{
  final DeviceActivity activity;

  CircularViewTickTask(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    Message localMessage = this.activity.handler.obtainMessage(73);
    localMessage.arg1 = this.activity.tickCount++;
    this.activity.handler.sendMessage(localMessage);
  }
}
