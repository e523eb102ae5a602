/*
 * Posted one second after a B3 transfer ends at 0.8: adds 0.01 to the shared progress and sends
 * message 79, which finishes the climb to 1.0.
 */
package com.fenvetix.cardwatch.activity.home.main;

class B3UpdateFinishTask implements Runnable
{
  final DeviceActivity activity;

  B3UpdateFinishTask(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.progress = ((this.activity.progress * 100.0D + 1.0D) / 100.0D);
    this.activity.handler.sendEmptyMessage(79);
  }
}
