package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.platform.dao.DeviceDao;
import com.fenvetix.platform.device.DeviceManger;

class DeviceActivity$16$1
  implements Runnable
{
  final DeviceActivity$16 callback;

  DeviceActivity$16$1(DeviceActivity$16 callback)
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
