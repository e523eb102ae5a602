/*
 * Picks a device profile from android.os.Build fields captured once at class load. The
 * manufacturer is compared case-insensitively in a fixed else-if order, then the model inside that
 * manufacturer's branch. A matched manufacturer with no matching model keeps the CMH1601IOSetting
 * default. The first matching manufacturer ends the search, so order matters: a Xiaomi device
 * never reaches the model-only GHONG W100 check or the OPPO brand check. Each getSetting call
 * returns a new instance.
 */
package com.fenvetix.cswiper5.setting;

import android.os.Build;

public class CSettingFactory
{
	/**
	 * Read when the class initializes, so every call sees the same values.
	 */
	private static String model = Build.MODEL;
	private static String product = Build.PRODUCT;
	private static String manufacturer = Build.MANUFACTURER;
	private static String device = Build.DEVICE;
	private static String id = Build.ID;
	private static String brand = Build.BRAND;
	
	private static CSetting selectSetting()
	{
		CSetting result = new CMH1601IOSetting();
		
        if(manufacturer.equalsIgnoreCase("Xiaomi"))
    	{
        	result = new CMH1601IOXiaoMiSetting();
    	}
        else if(manufacturer.equalsIgnoreCase("motorola"))
    	{
        	// Exact-name matches: MT620 gets the half-rate profile, and any other motorola model
        	// keeps the default.
        	if(model.equalsIgnoreCase("MB525") || model.equalsIgnoreCase("ME525+")  || model.equalsIgnoreCase("MotoA953") || model.equalsIgnoreCase("DROID2 GLOBAL") || model.equalsIgnoreCase("XT701"))
    		{
        		result =  new CMH1601IOMotoSetting();
    		}
        	else if(model.equalsIgnoreCase("MT620"))
        	{
        		result = new CMH1601IOHalfRateSetting();
        	}
    	}
        else if(manufacturer.equalsIgnoreCase("MOT"))
    	{
        	if(model.equalsIgnoreCase("MT870"))
    		{
        		result =  new CMH1601IOMotoSetting();
    		}
    	}
        else if(manufacturer.equalsIgnoreCase("HUAWEI"))
        {
        	// contains is case-sensitive and matches substrings, so a model such as "HUAWEI T8600"
        	// matches here, unlike the equalsIgnoreCase checks that follow.
        	if(model.contains("T8600"))
        	{
        		result =  new CMH1601IOHalfRateSetting();
        	}
        	else if(model.equalsIgnoreCase("c8650"))
        	{
        		result =  new CMH1601IOHUAWEIC8650Setting();
        	}
        	else if(model.equalsIgnoreCase("T8830Pro"))
        	{
        		result =  new CMH1601IOHFFilterSetting();
        	}
        	else if(model.equalsIgnoreCase("HUAWEI T8100"))
        	{
        		result =  new CMH1601IO48000RecordSetting();
        	}
        }
        else if(manufacturer.equalsIgnoreCase("Meizu"))
    	{
        	if(model.equalsIgnoreCase("M9"))
    		{
        		result = new CMH1601IOM9Setting();
    		}
    	}
        else if(manufacturer.equalsIgnoreCase("Philips"))
    	{
        	if(model.equalsIgnoreCase("W732"))
    		{
        		result = new CMH1601IOHalfRateSetting();
    		}
    	}
        else if(manufacturer.equalsIgnoreCase("Lenovo"))
    	{
        	// Substring checks reach further than the name: "A60" also matches a model containing
        	// "A600".
        	if(model.contains("A60") || model.contains("A65") || model.contains("A520") || model.contains("P70"))
    		{
        		result =  new CMH1601IOHFFilterSetting();
    		}
    	}	
        else if(manufacturer.equalsIgnoreCase("Changhong"))
    	{
        	if(model.contains("H5018"))
    		{
        		result =  new CMH1601IOHFFilterSetting();
    		}
    	}
        else if(model.equalsIgnoreCase("GHONG W100") || model.equalsIgnoreCase("HOSIN_U2"))
        {
    		result =  new CMH1601IOHFFilterSetting();
        }
        else if(manufacturer.equalsIgnoreCase("DEC"))
    	{
        	if(model.equalsIgnoreCase("SX30+"))
    		{
        		result =  new CMH1601IODECSX30PlusSetting();
    		}
    	}
        else if(brand.equalsIgnoreCase("OPPO"))
    	{
        	if(model.equalsIgnoreCase("X903"))
    		{
        		result =  new CMH1601IOHFFilterSetting();
    		}	
        	else if(model.equalsIgnoreCase("U701T"))
    		{
        		result =  new CMH1601IOOPPOU701TSetting();
    		}
    	}
        else if(manufacturer.equalsIgnoreCase("Acer"))
    	{
        	if(model.equalsIgnoreCase("AK330"))
    		{
        		result =  new CMH1601IOHFFilterSetting();
    		}
    	}
        else if(manufacturer.equalsIgnoreCase("samsung"))
    	{
        	if(model.equalsIgnoreCase("SCH-i809"))
    		{
        		result =  new CMH1601IOHFFilterSetting();
    		}
    	}
    	else if(manufacturer.equalsIgnoreCase("hTC"))
    	{
    		if(model.equalsIgnoreCase("A3380"))
    		{
    			result = new CMH1601IO48000RecordSetting();
    		}
    	}
		return result;
	}
	
	public static CSetting getSetting()
	{
		return selectSetting();
	}
}
