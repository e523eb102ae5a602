/*
 * Gives the app a single shared entry point for position fixes. start builds a
 * BaiduLocationService, registers one listener, applies the default option and starts the client.
 * The listener turns each SDK result into an LklLocation and hands it to whatever LocationCallBack
 * is set at that moment. stop unregisters the listener, halts the client and clears the callback,
 * so a callback must be set again after a restart.
 */
package com.fenvetix.platform.location.baidulocation;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fenvetix.platform.location.LklLocation;

public class BaiduLocationManager {
	private BaiduLocationService locationService;
	private LocationCallBack callBack;

	private static BaiduLocationManager instance;

	private BaiduLocationManager() {
	}

	/**
	 * The instance is created on the first call and every later call returns it, so the service
	 * and the callback are shared by all callers.
	 */
	public static BaiduLocationManager getInstance() {
		if (instance == null)
			instance = new BaiduLocationManager();
		return instance;
	}

	public final void start(Context context) {
		// Each start builds a fresh service and replaces any reference held from an earlier start.
		locationService = new BaiduLocationService(context);
		locationService.registerListener(locationListener);
		locationService.setOption(locationService.getDefaultOption());
		locationService.start();
	}

	public final void stop() {
		locationService.unregisterListener(locationListener);
		locationService.stop();
		if (callBack != null)
			callBack = null;
	}

	/**
	 * One listener object lives as long as the manager, so stop unregisters exactly the listener
	 * that start registered.
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 判断有效性
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				if (getCallBack() != null) {
					getCallBack().onLocationFailed();
				}
			} else {
				LklLocation lklLocation = new LklLocation();
				lklLocation.setLongitude(location.getLongitude());
				lklLocation.setLatitude(location.getLatitude());
				lklLocation.setCity(location.getCity());
				lklLocation.setAddress(location.getAddrStr());
				lklLocation.setProvince(location.getProvince());
				if (getCallBack() != null) {
					getCallBack().onLocationReceived(lklLocation);
				}

			}

		}
	};

	public final LocationCallBack getCallBack() {
		return callBack;
	}

	public final void setCallBack(LocationCallBack callBack) {
		this.callBack = callBack;
	}

	public interface LocationCallBack {
		public void onLocationFailed();

		public void onLocationReceived(LklLocation lklLocation);
	}
}
