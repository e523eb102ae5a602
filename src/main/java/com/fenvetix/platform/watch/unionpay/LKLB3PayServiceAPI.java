/*
 * Runs card operations for B3 watches through the vendor LDUnionPayServiceAPI. Its BTC info is
 * filled from the manager's batch number and device id at construction. The SE service is created
 * lazily on the first init and reused afterwards. getCplcInfo and openChannel read that service's
 * readers, so init must run before them.
 */
package com.fenvetix.platform.watch.unionpay;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.openmobile.LKLB3ICUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.landicorp.android.landibandb3sdk.openmobileapi.LDSEServiceFactory;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEService;
import com.landicorp.android.landibandb3sdk.openmobileapi.SEServiceCreateCallBack;
import com.landicorp.android.landibandb3sdk.unionpay.BTCInfo;
import com.landicorp.android.landibandb3sdk.unionpay.LDUnionPayServiceAPI;

public class LKLB3PayServiceAPI extends LKLBasePayServiceAPI {
	private LDUnionPayServiceAPI ldPayApi;
	private SEService seService;
	private static String TAG = "LKLB3PayServiceAPI";

	public LKLB3PayServiceAPI(WatchControllerManager manager) {
		ldPayApi = new LDUnionPayServiceAPI();
		// The batch number and device id are copied once here. Later changes on the manager are
		// not picked up by the pay API.
		BTCInfo info = new BTCInfo();
		info.setBatchNum(manager.getBatchNum());
		info.setSeId(manager.getDeviceId());
		ldPayApi.setBTCInfo(info);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#init()
	 */
	@Override
	public final int init() {
		// The null check stops repeated init calls from creating a second SE service. The connect
		// callback is empty, so connection state is seen only through isConnected.
		if (seService == null) {
			seService = LDSEServiceFactory.newInstance(ApplicationEx
					.getInstance(), new SEServiceCreateCallBack() {
				@Override
				public void serviceConnected(SEService se) {
				}
			});
		}
		// Unlike the B1 variant, the pay API is initialised without waiting for the SE service to
		// report connected.
		return ldPayApi != null ? ldPayApi.init() : -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#getCplcInfo()
	 */
	@Override
	public final String getCplcInfo() {
		String cplcInfo = null;
		if (ldPayApi != null) {
			// seService is assigned only in init, so calling this method first throws
			// NullPointerException.
			Reader[] readers = seService.getReaders();
			cplcInfo = ldPayApi.getCPLCInfo(readers);
		}
		return cplcInfo;
	}

	/**
	 * 打开逻辑通道
	 * 
	 * @param param
	 *            传入参数
	 * @return
	 */
	@Override
	public final LKLChannel openChannel(byte[] param) {
		LKLChannel channel = null;
		if (ldPayApi != null) {
			// This also needs init to have run first, since seService is still null before it.
			Reader[] readers = seService.getReaders();
			channel = LKLB3ICUtil.wrapChannel(StringUtil.bytesToHex(param),
					ldPayApi.openLogicChannel(readers, param));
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
		if (ldPayApi != null) {
			response = ldPayApi.getBTCInfo();
			LogUtil.log();
		}
		return response;
	}

	/**
	 * 关闭逻辑通道
	 */
	@Override
	public final boolean closeChannel() {
		// This closes the pay API's logical channel. It returns false when there is no pay API.
		return ldPayApi != null ? ldPayApi.closeLogicChannel() : false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvetix.platform.watch.unionpay.LKLBasePayServiceAPI#isConnected()
	 */
	@Override
	public final boolean isConnected() {
		// Returns false until init has created the SE service.
		return seService == null ? false : seService.isConnected();
	}
}
