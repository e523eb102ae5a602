/*
 * Tells the callback, if set, that a search timed out while awaiting a reply, using a separate
 * thread.
 */
package com.landicorp.bluetooth.comm;

class RecvTimeoutNotifier
  extends Thread
{
  private final CtrlHandler handler;

  RecvTimeoutNotifier(CtrlHandler handler)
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
