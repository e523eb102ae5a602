/*
 * Fires 6 s after cancelExchange. Outside duplex mode, if the state is still canceling, it drops
 * queued frames and reports error 13 through handleError. It holds the manager's monitor, so other
 * synchronized methods cannot run between the check and the report.
 */
package com.landicorp.bluetooth.comm;

import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;

import java.util.TimerTask;

class CancelTimeoutTask extends TimerTask {
	final BleCommunicationManager outer;

	CancelTimeoutTask(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	public void run() {
		synchronized(outer) {
			if (((CommunicationMode.MODE_DUPLEX) != outer.communicationMode) &&
					(ExchangeState.STATE_CANCELING == outer.state)) {
				outer.cancelQueuedFrames();
				if (outer.callbackHandler != null) {
					outer.handleError(13, "cancel failure.");
				}
			}
		}
	}
}
