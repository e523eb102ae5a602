// Stand-in for the veltedor BLE link library (no registry serves it): the callback that
// BTLinkerUtils.setStateCallback takes. States as HostBluetoothStateListener reads them:
// 0 = link lost, 1 = connected, 2 = connect failed (retry soon).
package com.veltedor.lib.bluetooth;

public interface BlueToothStateCallback {
	void onStateChanged(int state);
}
