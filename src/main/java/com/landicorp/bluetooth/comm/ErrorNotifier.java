/*
 * Reports an error from the control handler, with the code and message held in the AudioErrorInfo,
 * on a separate thread if a callback is set.
 */
package com.landicorp.bluetooth.comm;

class ErrorNotifier
  extends Thread
{
  private final CtrlHandler handler;
  private final AudioErrorInfo error1;
  
  ErrorNotifier(CtrlHandler handler, AudioErrorInfo error)
  {
    this.handler = handler;
    this.error1 = error;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.callBack != null) {
      this.handler.thread.owner.callBack.onError(this.error1.getErrorCode(), this.error1.getMessage());
    }
  }
}
