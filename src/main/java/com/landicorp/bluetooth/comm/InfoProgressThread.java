/*
 * Sends the info text and then a progress percentage to the calibration callback, which is not
 * null-checked.
 */
package com.landicorp.bluetooth.comm;

class InfoProgressThread extends Thread 
{
	private final String info;
	final BluetoothRawCommManager outer;
	
	InfoProgressThread(final BluetoothRawCommManager outer, final String infoTag)
	{
		this.outer = outer;
		info = infoTag;
	}
	
	@Override
	public void run() {
		outer.calibrateCallback.onInformation(info);
		// Multiplying by 100.0 makes the division floating point, so 3 of 12 gives 25.0; a zero
		// total gives infinity or NaN, not an exception.
		outer.calibrateCallback.onProgress(outer.calibrateSum*100.0/outer.calibrateTotal);
	}
}
