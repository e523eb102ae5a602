/*
 * Fires timeout milliseconds after exchangeData. Only in master-slave mode, and only while still
 * sending or receiving, does it drop queued frames and report the timeout through handleTimeout.
 */
package com.landicorp.bluetooth.comm;

import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;

import java.util.TimerTask;

class ReceiveTimeoutTask extends TimerTask {
	final BleCommunicationManager outer;

	ReceiveTimeoutTask(BleCommunicationManager bleCommunicationManager)
	{
		outer = bleCommunicationManager;
	}

	@Override
	public void run() {
		synchronized(outer) {
			if (((ExchangeState.STATE_RECVING == outer.state) || (ExchangeState.STATE_SENDING == outer.state)) &&
					(CommunicationMode.MODE_MASTERSLAVE == outer.communicationMode)) {
				outer.cancelQueuedFrames();
				Log.e("LEBluetoothManager", "[XXX] onTimeout...");
				outer.handleTimeout();
			}
		}
	}
}
