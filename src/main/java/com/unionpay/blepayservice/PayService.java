package com.unionpay.blepayservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.WatchControllerManager;

public class PayService extends Service {
	
	static String TAG = "IBLEServiceImpl";
	WatchControllerManager watchManager = DeviceManger.getInstance().getWatchController();
    boolean ready = true;
    boolean connected ;

    public IBinder onBind(Intent intent)
    {
    	LogUtil.logMessage(TAG);
    	PayService$IBLEServiceBinder binder = new PayService$IBLEServiceBinder(this, (byte) 0);
    	
    	return binder;
    }
    
    public boolean onUnbind(Intent intent)
    {
    	LogUtil.logMessage(TAG);
    	return super.onUnbind(intent);
    }
}
