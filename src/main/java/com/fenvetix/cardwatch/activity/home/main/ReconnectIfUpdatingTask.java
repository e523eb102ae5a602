/*
 * Stored as cancelTask; when run it re-fetches the device state, but only while an update is still
 * in progress.
 */
package com.fenvetix.cardwatch.activity.home.main;

class ReconnectIfUpdatingTask implements Runnable
{
  final DeviceActivity activity;

  ReconnectIfUpdatingTask(DeviceActivity activity)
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
