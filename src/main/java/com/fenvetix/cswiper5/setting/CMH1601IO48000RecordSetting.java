/*
 * Profile that records at 48000 instead of 44100 and widens the minimum gap from 25 to 30, keeping
 * every other CMH1601IOSetting value.
 */
package com.fenvetix.cswiper5.setting;

public class CMH1601IO48000RecordSetting extends CMH1601IOSetting
{

	/* (non-Javadoc)
	 * @see com.fenvetix.cswiper5.setting.CSetting#getSampleRate()
	 */
	@Override
	public final int getSampleRate()
	{
		return 48000;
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
