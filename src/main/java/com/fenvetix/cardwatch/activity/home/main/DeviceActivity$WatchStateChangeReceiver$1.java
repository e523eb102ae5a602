package com.fenvetix.cardwatch.activity.home.main;

class DeviceActivity$WatchStateChangeReceiver$1
  implements Runnable
{
  final DeviceActivity$WatchStateChangeReceiver receiver;

  DeviceActivity$WatchStateChangeReceiver$1(DeviceActivity$WatchStateChangeReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public void run()
  {
    this.receiver.activity.showConnectedState();
  }
}
