/*
 * Android bound service that hands out an IBLEService binder for a wearable payment device. Each
 * binder owns an LKLPayServiceManager built from the device's watch controller and forwards calls
 * to it. The ready and connected flags live on the service. connect sets connected and disconnect
 * clears it, and getConnectionState reports from these flags. openChannel, getDeviceInfo and
 * getDeviceId instead ask payManager.isConnected(), so connect must succeed on the manager before
 * they return anything other than null.
 */
package com.unionpay.blepayservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.unionpay.LKLPayServiceManager;
import com.newland.mtype.util.ISOUtils;

public class PayService extends Service {
	
	static String TAG = "IBLEServiceImpl";
	/**
	 * Fetched once, when the service object is created, and shared by every binder that this
	 * instance creates.
	 */
	WatchControllerManager watchManager = DeviceManger.getInstance().getWatchController();
    /**
     * ready starts as true and is not reassigned in this class. connected starts as false.
     */
    boolean ready = true;
    boolean connected ;

    public IBinder onBind(Intent intent)
    {
    	LogUtil.logMessage(TAG);
    	// Each call to onBind builds a new binder with its own LKLPayServiceManager, while both
    	// flags stay on the service.
    	IBLEServiceBinder binder = new IBLEServiceBinder(this, (byte) 0);
    	
    	return binder;
    }
    
    public boolean onUnbind(Intent intent)
    {
    	LogUtil.logMessage(TAG);
    	return super.onUnbind(intent);
    }

	static class IBLEServiceBinder extends IBLEService.Stub
	{
		private LKLPayServiceManager payManager;
		/**
		 * Holds the most recent init() result, and stays -1 until connect has run.
		 */
		private int lastResult = -1;

		final PayService service;

		private IBLEServiceBinder(PayService payService)
		{
			super();
			service = payService;
			payManager = new LKLPayServiceManager(payService.watchManager);
		}

		/**
		 * onBind uses this constructor. The byte argument is ignored, and construction passes to
		 * the private constructor.
		 */
		IBLEServiceBinder(PayService payService, byte unused)
		{
			this(payService);
		}

		public final int connect()
		{
			LogUtil.logMessage(PayService.TAG);
			// Only a result of 0 marks the service as connected. Any other code is returned as is,
			// and connected keeps its earlier value.
			lastResult = payManager.init();
			if (lastResult == 0) {
				service.connected = true;
			} else
				return lastResult;

			return lastResult;
		}

		public final Channel openChannel(byte aid[]) {
			Channel ret = null;
			LogUtil.logMessage(PayService.TAG);

			// When the manager is not connected or returns no LKLChannel, the result is null. Code
			// 2 of onTransact then writes the presence flag 0.
			if (isServiceConnected()) {
				LKLChannel lklChannel = payManager.openChannel(aid);
				if (lklChannel != null)
				{
					IBLETransCMDService transService = new IBLETransCMDServiceImpl(lklChannel);
					// The select response is passed to the Channel as a hex string, or as a single
					// space when there is none.
					String selectRsp = (lklChannel.getSelectResponse() == null) ? " " : ISOUtils.hexString(lklChannel.getSelectResponse());
					Channel channel = new Channel(selectRsp, transService);
					ret = channel;
					LogUtil.logMessage(PayService.TAG);
				}
				else {
					ret = null;
				}
			} else {
				Log.e(PayService.TAG, "-------------iseService未连接，无法打开通道----------");
				ret = null;
			}
			return ret;
		}

		public final String getConnectionState() {
			String Response = "0000";
			LogUtil.logMessage(PayService.TAG);
			// Because ready stays true, the result is "0101" after a successful connect and "0100"
			// before it or after a successful disconnect. "0000" would need ready to be false.
			if ((service.ready) && (service.connected)) {
				Response = "0101";
			} else if ((service.ready) && (!service.connected)) {
				Response = "0100";
			}

			LogUtil.logMessage(PayService.TAG);
			return Response;
		}

		public final String getDeviceInfo() {
			LogUtil.logMessage(PayService.TAG);

			String btcInfo;
			if (isServiceConnected()) {
				btcInfo = payManager.getBtcInfo();
				new StringBuilder("手环SDK服务端  getBTCInfo==").append(btcInfo);
				LogUtil.logMessage(PayService.TAG);
			} else {
				btcInfo = null;
			}
			return btcInfo;
		}

		public final String getDeviceId() {
			LogUtil.logMessage(PayService.TAG);
			String id;
			if (isServiceConnected()) {
				id = payManager.getCplcInfo();
			}
			else {
				id = null;
			}

			return id;
		}

		public final int disconnect() {
			int state = 0;

			// Returns 1 and clears connected only when closeChannel reports success. Otherwise it
			// returns 0 and leaves connected unchanged.
			if (payManager.closeChannel()) {
				state = 1;

				service.connected = false;
			}
			return state;
		}

		private boolean isServiceConnected() {
			return payManager.isConnected();
		}
	}
}
