// Stand-in for the device-fingerprint SDK's logger (no registry serves it): writes to android.util.Log.
package cn.com.dorrario.android.utilities;

import android.util.Log;

public class BSLog {
	private static final String TAG = "BSLog";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
