package com.fenvetix.platform.watch.openmobile;

import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.bluetoothapi.icapdu.AccountInfo;
import com.chinamobile.bluetoothapi.impl.SeServiceType;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.watch.WatchControllerManager;
import com.fenvetix.platform.watch.adapter.WatchType;
import com.fenvetix.platform.watch.listener.WatchControllerListener;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class LKLSimCardManager.
 */
public class LKLSimCardManager {

	/** The ic manager. */
	private LKLBaseICManager icManager;

	/** The session. */
	private LKLSession session;

	/**
	 * Instantiates a new sim card manager.
	 */
	private LKLSimCardManager() {
	}

	/**
	 * Gets the ic manager.
	 *
	 * @return the ic manager
	 */
	private LKLBaseICManager getIcManager() {
		WatchType type = WatchControllerManager.getInstance(
				(WatchControllerListener) null).getWatchType();
		// Rebuilds the manager only when needsReinit says so; otherwise the cached instance is
		// returned unchanged, and it may still be null if the watch type matched no case below.
		if (needsReinit()) {
			ApplicationEx application = ApplicationEx.getInstance();
			String imsi = DeviceUtil.getImsi(application);
			if (TextUtils.isEmpty(imsi)) {
				// A fixed placeholder stands in when the phone reports no IMSI, so the map never
				// carries an empty value.
				imsi = "EEEEEEEEEEEEEEE";
			}
			Device device = getDevice();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("KEY_BTADDR", device.getAddress());
			map.put("KEY_SN", device.getSn());
			map.put("KEY_MOBILE_NO", application.getSession().getUser().getMobileNo());
			map.put("KEY_IMSI", imsi);
			switch (type) {
			case FENVETIX_B1S:
			case FENVETIX_B1:
			case FENVETIX_B2:
				icManager = new LKLB1ICManager(SeServiceType.BLUETOOTH, map,
						application, new LKLSEService.CallBack() {
						});
				// Any session opened through the old manager is dropped here so getSession reopens
				// one on the new manager.
				session = null;
				break;
			case FENVETIX_B3:
				icManager = new LKLB3ICManager(application,
						new LKLSEService.CallBack() {
						});
				session = null;
				break;
			// Unlisted watch types leave icManager as it was, which may be null, so callers of
			// getIcManager can hit a null pointer.
			default:
				break;
			}
		}

		return icManager;
	}

	/**
	 * Needs reinit.
	 *
	 * @return true, if successful
	 */
	private boolean needsReinit() {
		WatchType type = WatchControllerManager.getInstance(
				(WatchControllerListener) null).getWatchType();
		WatchType currentType = getCurrentWatchType();
		// True when there is no manager, no service, the manager is not ready, or the connected
		// watch type differs from the type the manager was built for.
		return icManager == null || icManager.getSEService() == null
				|| !icManager.isReady() || currentType == null
				|| currentType != type;
	}

	/**
	 * Gets the current watch type.
	 *
	 * @return the current watch type
	 */
	private WatchType getCurrentWatchType() {
		return icManager != null ? icManager.getWatchType() : null;
	}

	/**
	 * Gets the session.
	 *
	 * @return the session
	 */
	private LKLSession getSession() throws IOException {
		// Clears the session first so that the rebuild in getIcManager below opens a new one and
		// never reuses a session from a replaced manager.
		if (needsReinit()) {
			session = null;

		}
		if (session == null || session.isClosed()) {
			LKLReader[] readers = getIcManager().getSEService().getReaders();
			// Always uses the first reader; an empty reader list is an unchecked failure, not an
			// IOException.
			if (readers.length > 0) {
				session = readers[0].openSession();
			} else {
				Log.e("LKLDeviceController", "Readers length == 0");
				throw new RuntimeException("Readers length == 0");
			}

		}

		return session;
	}

	/**
	 * Gets the single instance of LKLSimCardManager.
	 *
	 * @return single instance of LKLSimCardManager
	 */
	public static LKLSimCardManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Gets the device.
	 *
	 * @return the device
	 */
	private static Device getDevice() {
		return DeviceManger.getInstance().getDevice();
	}

	/**
	 * Open channel.
	 * 
	 * @param bytes
	 *            the aids
	 * @param isLogical
	 *            the is logical
	 * @return the channel
	 * @throws IOException
	 *             the iO exception
	 */
	public final LKLChannel openChannel(byte[] bytes, boolean isLogical)
			throws IOException {
		if (Config.isDebug()) {
			Log.e("LKLDeviceController", (isLogical ? "openLogicalChannel "
					: "openBasicChannel ")
					+ StringUtil.bytesToHex(bytes));
		}
		LKLSession session = getSession();
		return isLogical ? session.openLogicalChannel(bytes) : session
				.openBasicChannel(bytes);
	}

	/**
	 * Read se id.
	 *
	 * @return the string
	 */
	public final String getSeId() throws IOException {

		String seId = readSeId();
		if (!TextUtils.isEmpty(seId)) {
			// Ids longer than 20 hex characters lose their first 4 characters, so a 24-character
			// id becomes 20; shorter ids are kept as read.
			int seIdLength = 20;
			if (seId.length() > seIdLength) {
				seId = seId.substring(4);
			}

			if (Config.isDebug()) {
				Log.e("LKLDeviceController",
						String.format("Device SeId is : %s", seId));
			}

		}

		return seId;
	}

	/**
	 * Read se id.
	 *
	 * @return the string
	 */
	private String readSeId() throws IOException {
		byte[] response;
		String seId = null;
		LKLSession session = null;

		try {
			// The fast path asks the manager directly; an all-0xFF reply of six bytes counts as a
			// failure and drops to the channel path.
			response = getIcManager().fetchSeid();
			seId = StringUtil.bytesToHex(response);
			if ("ffffffffffff".equalsIgnoreCase(seId)) {
				throw new IllegalStateException("指令返回错误");
			}
		} catch (Exception e) {
			// fall back to reading the SE id over a basic channel
			e.getMessage();
			LogUtil.log();
			// The session is held here only so the finally block can close it; a failure in the
			// fast path therefore always closes the session, while the fast path alone never does.
			session = getSession();
			byte[] aids = ISOUtils.hex2byte("D156000142");
			LKLChannel channel = openChannel(aids, false);
			response = channel.transmit(new byte[] { (byte) 0x81, (byte) 0xCA,
					(byte) 0x00, (byte) 0x44, (byte) 0x00 });
			byte[] statusWord = new byte[2];
			// The last two bytes of the reply are the status word; only 90 00 is accepted, and a
			// reply shorter than two bytes throws an array index exception.
			System.arraycopy(response, response.length - 2, statusWord, 0,
					statusWord.length);
			if (!Arrays.equals(statusWord, new byte[] { (byte) 0x90,
					(byte) 0x00 })) {
				throw new DeviceInvokeException("指令返回状态错误！");
			}
			byte[] data = new byte[response.length - 2];
			System.arraycopy(response, 0, data, 0, data.length);
			TLVPackage tlvPackage = ISOUtils.newTlvPackage();
			tlvPackage.unpack(data);
			// The data before the status word is parsed as TLV and the id is the value under tag
			// 0x44, the same tag requested in the command above.
			seId = StringUtil.bytesToHex(tlvPackage.getValue(0x44));
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return seId;
	}

	/**
	 * Gets the account info.
	 * 
	 * @param cmd
	 *            the cmd
	 * @return the account info
	 * @throws IOException
	 *             the iO exception
	 */
	public final AccountInfo getAccountInfo(byte[] cmd) throws IOException {
		return getIcManager().fetchAccountInfo(cmd);
	}

	/**
	 * Gets the se service.
	 *
	 * @return the se service
	 */
	public final LKLSEService getSeService() {
		return getIcManager().getSEService();
	}

	/**
	 * Holder class, so the singleton is created lazily and thread-safely on first getInstance
	 * call.
	 */
	private static class InstanceHolder {
		public static final LKLSimCardManager instance  = new LKLSimCardManager();
	}
}
