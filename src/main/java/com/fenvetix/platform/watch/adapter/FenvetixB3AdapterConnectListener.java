package com.fenvetix.platform.watch.adapter;

import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.landicorp.lklB3.BluetoothConnectListener;

/**
 * Passes the BLE connection result to the caller's listener and keeps it as the adapter's
 * connected flag.
 */
class FenvetixB3AdapterConnectListener
  implements BluetoothConnectListener
{
  final FenvetixB3Adapter adapter;
  final LKLDeviceConnectListener listener;

  FenvetixB3AdapterConnectListener(FenvetixB3Adapter adapter, LKLDeviceConnectListener listener)
  {
    this.adapter = adapter;
    this.listener = listener;
  }

  @Override
  public void isConnected(boolean result, int reason)
  {
    this.adapter.connected = result;
    // A null connect listener throws here.
    this.listener.onConnectStateChanged(result, reason);
  }
}
