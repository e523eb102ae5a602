package com.veltedor.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Boot starts HostMonitor through NativeRuntime using a "package/class" component
			// string.
			NativeRuntime.getInstance().startService(
					context.getPackageName() + "/com.veltedor.lib.service.HostMonitor",
					FileUtils.getPath());
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			if (NativeRuntime.getInstance() == null) {
				NativeRuntime.getInstance().startService(
						context.getPackageName() + "/com.veltedor.lib.service.HostMonitor",
						FileUtils.getPath());
			}
		} else {
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(new MyPhoneListener(context), PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
