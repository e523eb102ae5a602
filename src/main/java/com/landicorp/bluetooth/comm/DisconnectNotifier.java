/*
 * Reports a dropped Bluetooth channel outside a download as error 20, on its own thread, if a
 * callback is set.
 */
package com.landicorp.bluetooth.comm;

class DisconnectNotifier
  extends Thread
{
  private final CtrlHandler handler;

  DisconnectNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onError(20, "Bluetooth channel disconnected");
    }
  }
}
