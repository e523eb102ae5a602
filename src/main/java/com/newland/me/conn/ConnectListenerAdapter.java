/*
 * Forwards driver connection-state callbacks to a caller's BluetoothConnectListener and updates
 * the owning manager's connected and connState fields. While the manager's connect() has not
 * returned (connectPending), the callback waits up to 1500 ms on connectLock. connect() notifies
 * that lock once the driver call ends, so the caller usually hears the state after device has been
 * set.
 */
package com.newland.me.conn;

import com.newland.me.DeviceConnManager;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtypex.bluetooth.ConnStateListener;

class ConnectListenerAdapter implements ConnStateListener {
	final BluetoothConnectListener listener;
	final DeviceConnManagerImpl outer;
	ConnectListenerAdapter(DeviceConnManagerImpl conn, BluetoothConnectListener listener){
		this.outer = conn;
		this.listener = listener;
	}

	@Override
	public void onStateChanged(boolean isConnected, int currentStatus) {
		outer.logger.debug("--------Thread-----=" + Thread.currentThread().getId());

		if (isConnected) {
			outer.connected = true;
			outer.connState = DeviceConnManager.DeviceConnState.CONNECTED;
			if (listener != null) {
				if (outer.connectPending){
					synchronized (outer.connectLock){
						try {
							outer.connectLock.wait(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				listener.isConnected(isConnected, currentStatus);
			}
		} else {
			outer.connState = DeviceConnManager.DeviceConnState.DISCONNCECTED;
			if (listener != null){
				if (outer.connectPending){
					try {
						synchronized (outer.connectLock){
							outer.connectLock.wait(1500);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				listener.isConnected(isConnected, currentStatus);
			}

			// Cleared only after the listener has been told, so connected still reads true during
			// its disconnect callback.
			outer.connected = false;
		}
	}

}
