package com.fenvetix.platform.watch.adapter;

import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.landicorp.lklB3.BluetoothConnectListener;

/**
 * Passes the BLE connection result to the caller's listener. It does not change the adapter's
 * connected flag.
 */
class FenvetixB3Adapter$1
  implements BluetoothConnectListener
{
  final FenvetixB3Adapter adapter;
  final LKLDeviceConnectListener listener;

  FenvetixB3Adapter$1(FenvetixB3Adapter paramFenvetixB3Adapter, LKLDeviceConnectListener paramLKLDeviceConnectListener)
  {
    this.adapter = paramFenvetixB3Adapter;
    this.listener = paramLKLDeviceConnectListener;
  }

  @Override
  public void isConnected(boolean paramBoolean, int paramInt)
  {
    // A null connect listener throws here.
    this.listener.onConnectStateChanged(paramBoolean, paramInt);
  }
}
