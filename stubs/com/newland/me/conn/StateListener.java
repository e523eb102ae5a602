// Stand-in for the Newland device SDK (no registry serves it): passes the driver's connection-closed event to the manager and its listener.
package com.newland.me.conn;

import android.os.Handler;

import com.newland.me.DeviceConnManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;

class StateListener implements DeviceEventListener<ConnectionCloseEvent> {
	private final DeviceConnManagerImpl manager;

	StateListener(DeviceConnManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onEvent(final ConnectionCloseEvent event, Handler uiHandler) {
		manager.connState = DeviceConnManager.DeviceConnState.DISCONNCECTED;
		manager.connected = false;
		final DeviceEventListener listener = manager.eventListener;
		if (listener == null) {
			return;
		}
		Handler handler = listener.getUIHandler();
		if (handler == null) {
			listener.onEvent(event, null);
		} else {
			final Handler h = handler;
			handler.post(new Runnable() {
				public void run() {
					listener.onEvent(event, h);
				}
			});
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}
}
