/*
 * Same-channel profile, so both stereo channels carry the same samples, with a window of 1000 and
 * the power decoder.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.MH1601IOPowerDecode;

public class CMH1601IOM9Setting extends CMH1601SameChannelSetting
{
	@Override
	public final int getWindowSize()
	{
		return 1000;
	}
	
	@Override
	public final Decode createDecode()
	{
		return new MH1601IOPowerDecode();
	}
}
