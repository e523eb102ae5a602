/*
 * Reports a channel drop during a download to the download callback as error -11, on its own
 * thread.
 */
package com.landicorp.bluetooth.comm;

class DownloadDisconnectNotifier
  extends Thread
{
  private final CtrlHandler handler;

  DownloadDisconnectNotifier(CtrlHandler handler)
  {
    this.handler = handler;
  }
  
  public void run()
  {
    if (this.handler.thread.owner.downloadCallback != null) {
      this.handler.thread.owner.downloadCallback.onError(-11);
    }
  }
}
