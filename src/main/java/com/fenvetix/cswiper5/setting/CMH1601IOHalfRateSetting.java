/*
 * Profile with carrier 148 instead of 144, start tolerance 60, minimum gap 50 and a maximum length
 * of 2400, half the parent's 4800.
 */
package com.fenvetix.cswiper5.setting;

public class CMH1601IOHalfRateSetting extends CMH1601IOSetting
{
	
	@Override
	public final int getThresholdI()
	{    
		return 40;
	}  

    @Override
    public final int getCarrierFrequency()
    {
    	return 148;
    }

	@Override
	public final int getStartTolerance()
	{
		return 60;
	}
	
	@Override
	public final int getMinGap()
	{
		return 50;
	}    

	@Override
	public final int getMinPulse()
	{
		return 5;
	}    

	@Override
	public final int getMaxLength()
	{
		return 2400;
	}	
}
