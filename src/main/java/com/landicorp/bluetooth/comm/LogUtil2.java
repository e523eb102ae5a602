/*
 * Static wrappers over android.util.Log that log only while enabled is true. When enabled is
 * false, each wrapper returns 1 without logging; otherwise it returns the Log call's own value.
 */
package com.landicorp.bluetooth.comm;

import android.util.Log;

public class LogUtil2 
{
	/**
	 * Private, and no shown code changes it, so logging stays on.
	 */
	private static boolean enabled = true;
	
	public static int debug(String TAG,String msg)
	{
		int ret;
		if( enabled )
		{
			ret = Log.d(TAG, msg);
		}
		else
		{
			ret = 1;
		}
		return ret;
	}
	
	public static int warn(String TAG,String msg)
	{
		int ret;
		if( enabled )
		{
			ret = Log.w(TAG, msg);
		}
		else
		{
			ret = 1;
		}
		return ret;
	}
	public static int error(String TAG,String msg)
	{
		int ret;
		if( enabled )
		{
			ret = Log.e(TAG, msg);
		}
		else
		{
			ret = 1;
		}
		return ret;
	}
	public static int errorWithThrowable(String TAG,String msg,Throwable tr)
	{
		int ret;
		if( enabled )
		{
			ret = Log.e(TAG, msg,tr);
		}
		else
		{
			ret = 1;
		}
		return ret;
	}
}
