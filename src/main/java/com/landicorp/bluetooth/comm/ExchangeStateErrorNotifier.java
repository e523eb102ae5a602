/*
 * Reports a data exchange that ended with an unexpected frame kind as error 11, on its own thread,
 * if a callback is set.
 */
package com.landicorp.bluetooth.comm;

class ExchangeStateErrorNotifier
  extends Thread
{
  private final CtrlHandler handler;

  ExchangeStateErrorNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onError(11, "Recving StateExchage state error,prompt send command again.");
    }
  }
}
