// Stand-in for the Newland device SDK (no registry serves it): connects to a device and hands back its Device.
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.ConnStateListener;

public interface DeviceDriver {
	Device connect(Context context, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> closeListener, ConnStateListener stateListener);

	int getMajorVersion();

	int getMinorVersion();
}
