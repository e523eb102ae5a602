/*
 * Hands bytes from a duplex-mode kind-77 frame to the progress callback on a separate thread, if
 * one is set.
 */
package com.landicorp.bluetooth.comm;

class DuplexProgressNotifier
  extends Thread
{
  private final CtrlHandler handler;
  private final byte[] data1;
  
  DuplexProgressNotifier(CtrlHandler handler, byte[] data)
  {
    this.handler = handler;
    this.data1 = data;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onProgress(this.data1);
    }
  }
}
