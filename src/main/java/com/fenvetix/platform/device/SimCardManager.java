/*
 * Reads the secure element id of the current device through a bluetooth SE service. getController
 * lazily builds a DeviceController from the device's address and serial, the user's mobile number
 * and the IMSI, and rebuilds it whenever its service is absent or disconnected. getSession opens a
 * session on the first reader of that service. readSeId first asks the controller for the id and,
 * if that fails, reads it as TLV data over a basic channel; getSeId then trims the result.
 */
package com.fenvetix.platform.device;

import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISEService$CallBack;
import com.chinamobile.bluetoothapi.ISession;
import com.chinamobile.bluetoothapi.impl.SeServiceType;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimCardManager {
	static final String TAG = SimCardManager.class.getSimpleName();
	private static SimCardManager instance;

	private ISession session;

	public static SimCardManager getInstance(){
		if (instance == null) {
			synchronized (SimCardManager.class) {
				instance = new SimCardManager();
			}
		}
		
		return instance;
	}
	
	private DeviceController controller;
	private DeviceController getController() {
		// One controller is reused for as long as its service stays connected.
		if (controller == null || controller.getSeService() == null || !controller.getSeService().isConnected()) {
			ApplicationEx app = ApplicationEx.getInstance();
			String imsi = DeviceUtil.getImsi(app);
			// When no IMSI is available, a fixed fifteen-character value of E characters is sent
			// instead.
			imsi = (TextUtils.isEmpty(imsi)) ? "EEEEEEEEEEEEEEE" : imsi;
			Device device = getCurrentDevice();
			Map deviceInfo = new HashMap();
			deviceInfo.put("KEY_BTADDR", device.getAddress());
			deviceInfo.put("KEY_SN", device.getSn());
			deviceInfo.put("KEY_MOBILE_NO", app.getSession().getUser().getMobileNo());
			deviceInfo.put("KEY_IMSI", imsi);
			controller = new DeviceController(SeServiceType.BLUETOOTH,deviceInfo,app, new ISEService$CallBack(){
				@Override
				public final void onServiceConnected(ISEService service) {
					String tag = TAG;
				}
				
			});
		}
		return controller;
	}
	
	private ISession getSession() throws IOException {
		// A cached open session is reused; closing it, as readSeId does, makes the next call open
		// a new one on the first reader.
		if (session == null || session.isClosed()) {
			DeviceController controller = getController();
			IReader[] readers =controller.getSeService().getReaders();
			// Having no reader fails with a RuntimeException, not an IOException.
			if (readers.length <= 0) {
				Log.e(TAG, "Readers length == 0");
				throw new RuntimeException("Readers length == 0");
			}
			session = readers[0].openSession();
		}
		return session;
	}
	
	private static Device getCurrentDevice() {
		return DeviceManger.getInstance().getDevice();
	}
	private IChannel openBasicChannel(byte[] aidByteArray) throws IOException {
		if (Config.isDebug())
			Log.e(TAG, "openBasicChannel " + StringUtil.bytesToHex(aidByteArray));

		return getSession().openBasicChannel(aidByteArray);
	}
	/**
	 * 获取设备的seid
	 * */
	public final String getSeId() throws IOException {
		String seid = readSeId();
		if (!TextUtils.isEmpty(seid)) {
			// Ids longer than 20 characters lose their first four, so a 24-character id keeps its
			// last 20; shorter ids are returned as read.
			if (seid.length() > 20) {
				seid = seid.substring(4);
			}
			if (Config.isDebug())
				Log.e(TAG, String.format("Device SeId is : %s", seid));
		}
		
		return seid;
	}

	private String readSeId() throws IOException {
		ISession session = null;
		try {
			try {
				byte[] seIdBuffer = getController().fetchSeid();
				String sn = StringUtil.bytesToHex(seIdBuffer);
				// An all-F value counts as no id: the exception is caught below and the channel
				// path is tried instead.
				if ("ffffffffffff".equalsIgnoreCase(sn)) {
					throw new IllegalStateException("");
				}
				return sn;
			}catch(Exception e){
				e.getMessage();
				LogUtil.log();
			}

			session = getSession();

			IChannel channel = openBasicChannel(ISOUtils.hex2byte(""));
			byte[] command = new byte[] {};
			byte[] response = channel.transmit(command);
			byte[] status = new byte[2];
			System.arraycopy(response, response.length - 2, status, 0, 2);
			// The last two response bytes are the status word, and anything other than 90 00
			// fails; a response shorter than two bytes fails inside arraycopy.
			if (!Arrays.equals(status, new byte[] { (byte) 0x90, 0x00 })) {
				throw new DeviceInvokeException("");
			}

			byte[] data = new byte[response.length - 2];
			System.arraycopy(response, 0, data, 0, data.length);

			TLVPackage tlvpackage = ISOUtils.newTlvPackage();
			tlvpackage.unpack(data);

			// The id is the hex-encoded value of TLV tag 0x44 in the response data.
			return StringUtil.bytesToHex(tlvpackage.getValue(0x44));
		} finally {
			// Only a session opened by the fallback path is closed; the controller path returns
			// while session is still null.
			if (session != null) {
				session.close();
			}
		}
	}
}
