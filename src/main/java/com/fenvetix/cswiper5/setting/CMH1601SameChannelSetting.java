/*
 * Profile whose play thread copies each sample to both stereo channels instead of pairing data
 * with the square pattern.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.thread.MH1601SameChannelPlayThread;
import com.fenvetix.cswiper5.thread.PlayThread;

public class CMH1601SameChannelSetting extends CMH1601IOSetting
{
	@Override
	public final PlayThread createPlayThread()
	{
		return new MH1601SameChannelPlayThread();
	}
}
