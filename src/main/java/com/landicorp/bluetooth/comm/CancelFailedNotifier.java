/*
 * Reports a cancel that was rejected too many times as error 13, on its own thread, if a callback
 * is set.
 */
package com.landicorp.bluetooth.comm;

class CancelFailedNotifier
  extends Thread
{
  private final CtrlHandler handler;

  CancelFailedNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onError(13, "Cancel failed.");
    }
  }
}
