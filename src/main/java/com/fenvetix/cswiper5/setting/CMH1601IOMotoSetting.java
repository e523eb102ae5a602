/*
 * Profile with window size 10000 and the Moto decoder; every other value comes from
 * CMH1601IOSetting.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.MH1601IOMotoDecode;

public class CMH1601IOMotoSetting extends CMH1601IOSetting
{
	@Override
	public final int getWindowSize()
	{
		return 10000;
	}
	
	@Override
	public final Decode createDecode()
	{
		return new MH1601IOMotoDecode();
	}
}
