package com.fenvetix.cardwatch.activity.home.main;

class DeviceActivity$1 implements Runnable
{
  final DeviceActivity activity;

  DeviceActivity$1(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (this.activity.updating)
      this.activity.reconnectWatch();
  }
}
