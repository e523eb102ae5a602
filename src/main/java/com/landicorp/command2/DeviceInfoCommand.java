/*
 * Turns a PersonalParams2 record into frame parameters for a class 0x00, instruction 0x00 command
 * and signals completion through the listener; with deviceInfo null no parameters are added.
 */
package com.landicorp.command2;

import com.landicorp.command.CommandBase;
import com.landicorp.command.PersonalParams2;
import com.landicorp.command.SetParamsListener;

public class DeviceInfoCommand extends CommandBase {

	public DeviceInfoCommand() {
		super("");
		this.cla = 0x00;
		this.ins = 0x00;
	}

	

	public SetParamsListener callback = null;

	public PersonalParams2 deviceInfo = null;

	@Override
	public byte[] buildFrame() {
		if (deviceInfo != null) {
			// Any sex value other than 0 maps to 1, so 2 also yields 1.
			int flag = deviceInfo.sex == 0 ? 0 : 1;

			params.put("", String.format("", deviceInfo.height));
			params.put("", String.format("", deviceInfo.weight));
			params.put("", String.format("", flag));
			// The nickname parameter is omitted when it is null or empty.
			if (deviceInfo.nickName != null && deviceInfo.nickName.length() > 0) {
				params.put("", deviceInfo.nickName);
			}
		}

		return super.buildFrame();
	};

	@Override
	protected void onSuccess() {
		if (callback != null) {
			callback.onComplete();
		}
	}

}
