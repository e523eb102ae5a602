/*
 * Profile that swaps in the decoder with the high-frequency filter and sets nonzero offsets G and
 * H (9600 and 2000), which CSetting leaves at 0. Its minimum gap of 30 is wider than the parent's
 * 25.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.decode.Decode;
import com.fenvetix.cswiper5.decode.MH1601IODecodeWithHFFilter;

public class CMH1601IOHFFilterSetting extends CMH1601IOSetting
{

	public CMH1601IOHFFilterSetting()
	{
	}

	/**
	 * DecodeThread calls this once in its constructor and keeps the instance, reconfiguring it
	 * after each packet.
	 */
	@Override
	public final Decode createDecode()
	{
		return new MH1601IODecodeWithHFFilter();
	}

	@Override
	public final int getOffsetG()
	{
		return 9600;
	}

	/* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getOffsetH()
	 */
	@Override
	public final int getOffsetH()
	{
		return 2000;
	}

	@Override
	public final int getStartTolerance()
	{
		return 30;
	}

	@Override
	public final int getMinGap()
	{
		return 30;
	}	

	@Override
	public final int getMinPulse()
	{
		return 5;
	}  	
}
