/*
 * Runs card operations for these watches through a PayServiceAPI built on the manager's Bluetooth
 * swiper controller. It pairs that API with a Bluetooth SE service. init goes ahead only once that
 * service reports connected. The CPLC and channel calls pass the service's current readers to the
 * pay API.
 */
package com.fenvetix.platform.watch.unionpay;

import com.chinamobile.blepayservice.PayServiceAPI;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.impl.SeServiceType;
import com.chinamobile.nfc.SEServiceFactory;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.openmobile.LKLB1ICUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;

/**
 * @Description: B1 设备银联业务接口，使用中国移动的协议
 */
public class LKLB1PayServiceAPI extends LKLBasePayServiceAPI {
	private PayServiceAPI payServiceApi;
	static String TAG = "LKLB1PayServiceAPI";
	private ISEService seService;

	public LKLB1PayServiceAPI(WatchControllerManager manager) {
		super();
		// The SE service is requested at construction, and its callback only logs the tag.
		// Connection state is read later by polling isConnected, not recorded in the callback.
		seService = SEServiceFactory.newInstance(SeServiceType.BLUETOOTH,
				ApplicationEx.getInstance(), new ISEService$CallBack() {
					@Override
					public final void onServiceConnected(ISEService service) {
						LogUtil.logMessage(TAG);
					}
				});

		// The manager's adapter data must be a CSwiperController, or this cast throws
		// ClassCastException before payServiceApi is set.
		payServiceApi = new PayServiceAPI(
				((CSwiperController) manager.getAdapterData()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#init()
	 */
	@Override
	public final int init() {
		if (payServiceApi != null) {

			// The pay API is not initialised until the SE service is connected. Otherwise the
			// method logs and returns -1, the same value it returns when payServiceApi is null.
			if (isConnected()) {
				 return payServiceApi.init();
			} else {
				LogUtil.logWithTag(TAG,
						"-------------iseService未连接，无法打开通道----------");
			}
		}
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#getCplcInfo()
	 */
	@Override
	public final String getCplcInfo() {
		String cplcInfo = null;
		if (payServiceApi != null) {
			IReader[] readers = seService.getReaders();
			cplcInfo = payServiceApi.getCplcInfo(readers);
		}
		return cplcInfo;
	}

	/**
	 * 打开通道
	 * 
	 * @param param
	 *            传入参数
	 * @return
	 */
	@Override
	public final LKLChannel openChannel(byte[] param) {
		LKLChannel channel = null;
		if (payServiceApi != null) {
			IReader[] readers = seService.getReaders();
			// The pay API's logic channel is wrapped, with the parameter's hex text, into an
			// LKLChannel for callers. Without a pay API the method returns null.
			channel = LKLB1ICUtil.wrapChannel(StringUtil.bytesToHex(param),
					payServiceApi.openLogicChannel(readers, param));
		}
		return channel;
	}

	/**
	 * 返回蓝牙设备BTC信息
	 * 
	 * @return BTC信息
	 */
	@Override
	public final String getBtcInfo() {
		String response = null;
		if (payServiceApi != null) {
			response = payServiceApi.getProductSerial();
			LogUtil.log();
		}
		return response;
	}

	/**
	 * 关闭通道
	 */
	@Override
	public final boolean closeChannel() {
		// This powers off the SE as a whole rather than closing a single channel. It returns false
		// when there is no pay API.
		return payServiceApi != null ? payServiceApi.powerOffSe() : false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#isConnected()
	 */
	@Override
	public final boolean isConnected() {
		return seService == null ? false : seService.isConnected();
	}
}
