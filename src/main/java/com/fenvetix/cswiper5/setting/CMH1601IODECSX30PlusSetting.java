/*
 * Profile that only widens the window size from 3000 to 20000.
 */
package com.fenvetix.cswiper5.setting;

public class CMH1601IODECSX30PlusSetting extends CMH1601IOSetting
{
	@Override
	public final int getWindowSize()
	{
		return 20000;
	}
}
