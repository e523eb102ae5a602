/*
 * Runs off the main thread: disconnects and clears the device in DeviceManger, then clears the
 * default entry in DeviceDao, in that order.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;

class UnbindWatchTask
  implements Runnable
{
  final UnbindDialogDelegate callback;

  UnbindWatchTask(UnbindDialogDelegate callback)
  {
    this.callback = callback;
  }

  @Override
  public void run()
  {
    DeviceManger.getInstance().disconnectAndClear();
    DeviceDao.getInstance().clearDefault();
  }
}
