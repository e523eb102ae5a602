/*
 * Hands bytes from a duplex-mode data frame to the receive callback on a separate thread, if one
 * is set.
 */
package com.landicorp.bluetooth.comm;

class DuplexDataNotifier
  extends Thread
{
  private final CtrlHandler handler;
  private final byte[] data1;
  
  DuplexDataNotifier(CtrlHandler handler, byte[] data)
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
