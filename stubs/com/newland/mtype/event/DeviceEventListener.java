// Stand-in for the Newland device SDK (no registry serves it): receives device events, on the handler it names.
package com.newland.mtype.event;

import android.os.Handler;

import com.newland.mtype.Event;

public interface DeviceEventListener<T extends Event> {
	void onEvent(T event, Handler uiHandler);

	Handler getUIHandler();
}
