/*
 * Tells the callback, if set, that a search timed out while still sending, using a separate
 * thread.
 */
package com.landicorp.bluetooth.comm;

class SendTimeoutNotifier
  extends Thread
{
  private final CtrlHandler handler;

  SendTimeoutNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onTimeout();
    }
  }
}
