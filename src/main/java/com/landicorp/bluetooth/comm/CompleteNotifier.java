/*
 * Finishes a calibration on a separate thread. It passes the message on as information, reports
 * 100 percent progress, then completes with code 0 and the manager's calibration parameters tagged
 * as Bluetooth.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.adapter.CommParameter;

class CompleteNotifier extends Thread
{
  private final BluetoothCommManager2 manager;
  private final String message;
  
  CompleteNotifier(BluetoothCommManager2 manager, String message)
  {
    this.manager = manager;
    this.message = message;
  }
  
  public void run()
  {
    this.manager.calibrateCallback.onInformation(this.message);
    this.manager.calibrateCallback.onProgress(100.0D);
    this.manager.calibrateCallback.onComplete(0, new CommParameter(this.manager.calibrationParams, CommParameter.CommParamType.TYPE_BLUETOOTH));
  }
}
