/*
 * Wraps android.util.Log in static methods that pass each message through only while the enabled
 * flag is set.
 */
package com.landicorp.protocol;

import android.util.Log;

public class DownloadLog
{
	private static boolean enabled = true;

	public static int debug(String tag, String msg)
	{
		if (enabled)
			return Log.d(tag, msg);
		// When logging is off, each wrapper skips Log and returns 1 as a fixed value, so callers
		// get a number either way.
		return 1;
	}

	public static int info(String tag, String msg)
	{
		if (enabled)
			return Log.i(tag, msg);
		return 1;
	}
	public static int warn(String tag, String msg) {
		if (enabled)
			return Log.w(tag, msg);
		else
			return 1;
	}
	
	public static int error(String tag, String msg) {
		if(enabled)
			return Log.e(tag, msg);
		else
			return 1;
	}
	
	public static int errorWithException(String tag, String msg, Throwable tr) {
		if(enabled)
			return Log.e(tag,msg,tr);
		else
			return 1;
	}
}
