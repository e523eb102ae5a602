/*
 * Receiver for device state broadcasts that maps each connection action to the matching screen
 * state. Disconnected and search-done both re-derive the view through refreshConnectState.
 * Auto-search and auto-connecting show the spinner with their own text, and other actions are
 * ignored.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.LogUtil;

class DeviceActivity$WatchStateChangeReceiver extends BroadcastReceiver
{
  final DeviceActivity activity;

  DeviceActivity$WatchStateChangeReceiver(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ("com.fenvetix.cardwath.apduexecutor.action.auto_disconnected".equals(intent.getAction()))
    {
      LogUtil.logMessage("Link Trace >>> + tester");
      this.activity.refreshConnectState();
    }
    else if ("com.fenvetix.cardwath.apduexecutor.action.auto_search".equals(intent.getAction()))
    {
      LogUtil.logMessage("Link Trace >>> + tester");
      this.activity.showSearchingState();
    }
    else if ("com.fenvetix.cardwatch.device.action.ACTION_STATE_SEARCH_DONE".equals(intent.getAction()))
    {
      LogUtil.logMessage("Link Trace >>> + tester");
      this.activity.refreshConnectState();
    }
    else if ("com.fenvetix.cardwath.apduexecutor.action.auto_connecting".equals(intent.getAction()))
    {
      LogUtil.logMessage("Link Trace >>> + tester");
      this.activity.showConnectingState();
    }
    else if ("com.fenvetix.cardwath.apduexecutor.action.auto_connected".equals(intent.getAction()))
    {
      // On connect the status text changes at once, but the battery query and spinner wait one
      // second in ShowConnectedStateTask; the new Handler posts to the thread running onReceive,
      // which for a receiver registered this way is the main thread.
      LogUtil.logMessage("Link Trace >>> + tester");
      this.activity.statusText.setText(this.activity.getResources().getText(R.string.device_activity_text_12));
      new Handler().postDelayed(new ShowConnectedStateTask(this), 1000L);
    }
  }
}
