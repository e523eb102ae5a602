/*
 * Sends class 0x02, instruction 0x00 carrying timeText as a hex-encoded parameter and signals
 * completion through the listener.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.SetDateTimeListener;
import com.landicorp.robert.comm.util.StringUtil;

public class TimeCommand extends CommandBase {

	

	public SetDateTimeListener callback = null;
	public String timeText = null;

	public TimeCommand() {
		super("");
		this.cla = (byte) 0x02;
		this.ins = 0x00;
	}

	

	@Override
	public byte[] buildFrame() {
		if (timeText != null) {
			System.out.println("Time = " + timeText);
			// getBytes() uses the platform default charset; a null timeText sends no time
			// parameter.
			params.put("", StringUtil.byte2HexStr(timeText.getBytes()));
		}
		return super.buildFrame();
	}

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}

}
