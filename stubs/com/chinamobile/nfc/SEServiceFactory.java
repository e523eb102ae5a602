// Stand-in for the China Mobile Bluetooth SE API (no registry serves it): makes the SE service and tells the callback once it is connected.
package com.chinamobile.nfc;

import android.content.Context;

import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.impl.SeServiceImpl;
import com.chinamobile.bluetoothapi.impl.SeServiceType;

public class SEServiceFactory {
	public static ISEService newInstance(SeServiceType type, Context context, ISEService$CallBack callBack) {
		SeServiceImpl service = new SeServiceImpl(context);
		if (callBack != null) {
			callBack.onServiceConnected(service);
		}
		return service;
	}
}
