/*
 * Posted one second after the connected broadcast, so showConnectedState runs after the interim
 * status text has been visible.
 */
package com.fenvetix.cardwatch.activity.home.main;

class ShowConnectedStateTask
  implements Runnable
{
  final DeviceActivity$WatchStateChangeReceiver receiver;

  ShowConnectedStateTask(DeviceActivity$WatchStateChangeReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public void run()
  {
    this.receiver.activity.showConnectedState();
  }
}
