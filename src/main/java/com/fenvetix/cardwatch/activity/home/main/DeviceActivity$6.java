package com.fenvetix.cardwatch.activity.home.main;

import android.os.Message;

import java.util.TimerTask;

class DeviceActivity$6 extends TimerTask
{
  final DeviceActivity activity;

  DeviceActivity$6(DeviceActivity activity)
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
