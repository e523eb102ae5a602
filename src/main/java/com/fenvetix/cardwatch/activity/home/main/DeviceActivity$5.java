package com.fenvetix.cardwatch.activity.home.main;

class DeviceActivity$5 implements Runnable
{
  final DeviceActivity activity;

  DeviceActivity$5(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.progressView.reset();
    this.activity.statusText.setText(this.activity.resources.getText(2131165562));
    this.activity.progressLayout.setVisibility(8);
  }
}
