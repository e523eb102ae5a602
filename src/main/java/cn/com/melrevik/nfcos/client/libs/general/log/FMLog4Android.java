/*
 * Implements FMLog on Android by passing each error and warning, with its tag, straight to
 * android.util.Log and dropping any LogException; enable only sets the instance flag.
 */
package cn.com.melrevik.nfcos.client.libs.general.log;

import android.util.Log;

import cn.com.melrevik.util.log.FMLog;

/**
 * Logging facade that forwards errors and warnings to android.util.Log.
 */
public class FMLog4Android implements FMLog {
	private boolean enabled;
	

	@Override
	public final void enable() {
		try{
			this.enabled = true;
		}catch(LogException e){
			
		}

	}
	
	@Override
	public final void error(String tag, String message) {
		try{
			Log.e(tag, message);
		}catch(LogException e){
			
		}
		
	}
	
	@Override
	public final void warn(String tag, String message) {
		try{
			Log.w(tag, message);
		}catch(LogException e){
			
		}	
	}
}
