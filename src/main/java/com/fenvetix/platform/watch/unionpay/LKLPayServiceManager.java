/*
 * Picks a pay-service implementation from the watch type and forwards each call to it. B1S, B1 and
 * B2 use the B1 API, and B3 uses the B3 API. With a null manager, a null type or any other type,
 * no delegate exists and every method returns -1, null or false.
 */
package com.fenvetix.platform.watch.unionpay;

import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

public class LKLPayServiceManager {
	/**
	 * Chosen once in the constructor, so a later change of watch type on the manager is not
	 * reflected here.
	 */
	LKLBasePayServiceAPI apiDelegate;

	public LKLPayServiceManager(WatchControllerManager manager) {
		if (manager != null) {
			WatchType watchType = manager.getWatchType();
			if (watchType != null) {
				switch (watchType) {
				case FENVETIX_B1S:
				case FENVETIX_B1:
				case FENVETIX_B2:
					apiDelegate = new LKLB1PayServiceAPI(manager);
					break;
				case FENVETIX_B3:
					apiDelegate = new LKLB3PayServiceAPI(manager);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * 通道初始化
	 */
	public final int init() {
		return apiDelegate != null ? apiDelegate.init() : -1;
	}

	/**
	 * 返回SE模块的cplc数据信息
	 */
	public final String getCplcInfo() {
		return apiDelegate != null ? apiDelegate.getCplcInfo() : null;
	}

	/**
	 * 打开通道
	 * 
	 * @param param
	 *            传入参数
	 */
	public final LKLChannel openChannel(byte[] param) {
		return apiDelegate != null ? apiDelegate.openChannel(param) : null;
	}

	/**
	 * 返回蓝牙设备BTC信息
	 */
	public final String getBtcInfo() {
		return apiDelegate != null ? apiDelegate.getBtcInfo() : null;
	}

	/**
	 * 关闭通道
	 */
	public final boolean closeChannel() {
		return apiDelegate != null ? apiDelegate.closeChannel() : false;
	}

	/**
	 * 是否已连接
	 */
	public final boolean isConnected() {
		return apiDelegate != null ? apiDelegate.isConnected() : false;
	}
}
