/*
 * Delivers the single data frame that ends a master-slave search to the receive callback on a
 * separate thread, if one is set.
 */
package com.landicorp.bluetooth.comm;

class MasterSlaveReceiveNotifier extends Thread
{
  private final CtrlHandler handler;
  private final byte[] data1;
  
  MasterSlaveReceiveNotifier(CtrlHandler handler, byte[] data)
  {
    this.handler = handler;
    this.data1 = data;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onReceive(this.data1);
    }
  }
}
