/*
 * Wraps the SDK's LocationClient for the rest of the app. The constructor creates the client with
 * a cached default option. Listeners are added to or removed from that client, setOption swaps
 * options while the client is stopped, and start and stop change the client only when its state
 * requires it. The default option is built once: it asks for high-accuracy fixes in bd09ll
 * coordinates, with address, description and POI data. A private lock guards client creation,
 * start and stop, while listener and option calls run without it.
 */
package com.fenvetix.platform.location.baidulocation;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class BaiduLocationService {
	private LocationClient client = null;
	private LocationClientOption option, defaultOption;
	private Object lock = new Object();

	public BaiduLocationService(Context locationContext) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultOption());
			}
		}
	}

	/**
	 * 注册监听函数
	 * 
	 * @return 是否注册成功
	 */
	public final boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			client.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 停止监听
	 */
	public final void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 设置定位参数
	 * 
	 * @param option
	 *            定位参数
	 * @return 是否设置成功
	 */
	public final boolean setOption(LocationClientOption option) {
		boolean isSuccess = false;
		if (option != null) {
			// A running client is stopped before its option changes and is not restarted here,
			// which is why BaiduLocationManager calls start afterwards.
			if (client.isStarted())
				client.stop();
			this.option = option;
			client.setLocOption(option);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 获取默认参数
	 */
	public final LocationClientOption getDefaultOption() {
		// The option is built on the first call, and the constructor's call and every later call
		// share that same object, so a change made to it by a caller is seen everywhere.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption
					.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式为高精度
			defaultOption.setCoorType("bd09ll"); // 设置返回的定位结果坐标系

			defaultOption.setIsNeedAddress(true);// 设置需要地址信息
			defaultOption.setIsNeedLocationDescribe(true);// 设置需要地址描述
			defaultOption.setNeedDeviceDirect(false);// 设置不需要设备方向结果
			defaultOption.setLocationNotify(false);// 设置gps有效时不按固定频率输出GPS结果
			defaultOption.setIgnoreKillProcess(true);// 设置stop时不杀死定位SDK进程
			defaultOption.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
			defaultOption.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList里得到
			defaultOption.SetIgnoreCacheException(false);// 设置不忽略缓存异常
			defaultOption.setIsNeedAltitude(false);// 设置定位时不需要海拔信息
		}
		return defaultOption;
	}

	/**
	 * 运行LocationClient
	 */
	public final void start() {
		synchronized (lock) {
			// These checks make start and stop repeatable: starting a running client or stopping a
			// stopped one does nothing.
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	/**
	 * 停止LocationClient
	 */
	public final void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
}
