/*
 * Simulated progress for downloads done by DeviceManger.downloadFile: every 200 ms it adds 0.15 to
 * progress and redraws, stopping on the eighth run, when progress reaches about 1.2.
 */
package com.fenvetix.cardwatch.activity.home.main;

class DownloadProgressTask implements Runnable
{
  final DeviceActivity activity;

  DownloadProgressTask(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.progress = this.activity.progress + 0.15D;
    if (this.activity.progress <= 1.1D)
    {
      if (this.activity.progressDialog != null)
        this.activity.progressDialog.setProgress(this.activity.progress);
      this.activity.handler.postDelayed(this, 200L);
    }
  }
}
