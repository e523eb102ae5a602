/*
 * Scan listener for the legacy upgrade path. The first found device whose address equals
 * deviceAddress starts the transfer, and so does the end of the scan if nothing matched.
 * connectHandled makes this happen once: whichever callback gets there first sets it, stops the
 * scan and calls startB3Update.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.bluetooth.BluetoothDevice;

import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.platform.device.BlueToothScanner;

import java.util.List;

class UpgradeWatchSearchListener
  implements BlueToothScanner.OnSearchCompleteListener
{
  final UpgradeModeHandler callback;

  UpgradeWatchSearchListener(UpgradeModeHandler callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onSearchComplete(List searchResult)
  {
    if (!this.callback.activity.connectHandled)
    {
      this.callback.activity.connectHandled = true;
      HomeActivity.alertShowing = true;
      BlueToothScanner.getInstance().stopSearch();
      this.callback.activity.startB3Update();
    }
  }

  @Override
  public final void onDeviceFound(BluetoothDevice device)
  {
    synchronized (this)
    {
      // String.equals is case-sensitive; incrementMacAddress writes the last byte in upper case,
      // matching the upper-case form of Android Bluetooth addresses.
      if ((!this.callback.activity.connectHandled) && (this.callback.activity.deviceAddress.equals(device.getAddress())))
      {
        this.callback.activity.connectHandled = true;
        HomeActivity.alertShowing = true;
        BlueToothScanner.getInstance().stopSearch();
        this.callback.activity.startB3Update();
      }
      return;
    }
  }
}
