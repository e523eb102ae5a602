/*
 * Sends the info text to the calibration callback, then reports completion with code -4 and null;
 * calibrateCallback is not null-checked.
 */
package com.landicorp.bluetooth.comm;

class InfoCompleteThread extends Thread 
{
	private final String info;
	final BluetoothRawCommManager outer;
	
	InfoCompleteThread(final BluetoothRawCommManager outer, final String infoTag)
	{
		this.outer = outer;
		info = infoTag;
	}
	
	@Override
	public void run() {
		outer.calibrateCallback.onInformation(info);
		outer.calibrateCallback.onComplete(-4, null);
	}
}
