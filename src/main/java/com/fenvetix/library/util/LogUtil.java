/*
 * Thin wrappers over Log.e that write only when DebugConfig.DEBUG was true at class load, using
 * the tag "FenvetixDebug" when none is given.
 */
package com.fenvetix.library.util;

import android.util.Log;

import com.fenvetix.library.DebugConfig;

public class LogUtil {

	private static final boolean debugEnabled = DebugConfig.DEBUG;
	
	
	public static void log(){
		logMessageWithThrowable(null,null);
	}
	
	public static void logThrowable(Throwable throwable){
		logMessageWithThrowable(null,throwable);
	}
	
	public static void logMessage(String message){
		logMessageWithThrowable(message,null);
	}
	
	/**
	 * The message serves as the tag and the throwable's toString() as the text; with no throwable
	 * nothing is written.
	 */
	public static void logMessageWithThrowable(String message,Throwable throwable){
		if (debugEnabled) {
			if (message == null) {
				message = "FenvetixDebug";
			}
			if (throwable != null) {
				Log.e(message,throwable.toString());
			}
		}
	}
	
	public static void logWithDefaultTag(String message) {
		logTagAndMessage(null, message);
	}
	
	public static void logWithTag(String tag, String message) {
		logTagAndMessage(tag, message);
	}
	
	
	/**
	 * A null message writes nothing, even when a tag is given.
	 */
	private static void logTagAndMessage(String tag,String message){
		if (debugEnabled) {
			if (tag == null) {
				tag = "FenvetixDebug";
			}
			if (message != null) {
				Log.e(tag, message);
			}
		}
	}
	
	public static void logFormatted(String tag,String message){
		String TAG = "\n" + tag + "=!=";
			new StringBuilder().append(message).append("\n");
		logMessage(TAG);
	}
}
