/*
 * Profile that only widens the window size from 3000 to 10000.
 */
package com.fenvetix.cswiper5.setting;

public class CMH1601IOHUAWEIC8650Setting extends CMH1601IOSetting
{
    @Override
    public final int getWindowSize()
    {
    	return 10000;
    }
}
