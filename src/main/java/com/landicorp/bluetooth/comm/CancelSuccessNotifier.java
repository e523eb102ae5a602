/*
 * Reports a confirmed cancel through onError with code 12, on its own thread, if a callback is
 * set.
 */
package com.landicorp.bluetooth.comm;

class CancelSuccessNotifier
  extends Thread
{
  private final CtrlHandler handler;

  CancelSuccessNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onError(12, "Cancel success.");
    }
  }
}
