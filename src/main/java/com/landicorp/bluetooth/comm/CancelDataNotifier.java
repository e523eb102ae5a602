/*
 * Passes bytes that arrived while a cancel was pending to the owner's receive callback, on a
 * separate thread, if a callback is set.
 */
package com.landicorp.bluetooth.comm;

class CancelDataNotifier
  extends Thread
{
  private final CtrlHandler handler;
  private final byte[] data1;
  
  CancelDataNotifier(CtrlHandler handler, byte[] data)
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
