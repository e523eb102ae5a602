/*
 * Exposes an LKLChannel through IBLETransCMDService. Each method logs, forwards to the channel and
 * turns any exception into a fixed value instead of letting it cross the Binder call.
 */
package com.unionpay.blepayservice;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.newland.mtype.util.ISOUtils;

public class IBLETransCMDServiceImpl extends IBLETransCMDService.Stub {

	private String TAG = "IBLETransCMDServiceImpl";
	private LKLChannel channel;

	public IBLETransCMDServiceImpl(LKLChannel channel) {
		this.channel = channel;
	}

	/**
	 * Returns 0 when channel.close() completes and -1 when it throws.
	 */
	public final int connect() {
		try {
			LogUtil.logMessage(TAG);
			channel.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * An exception is reported as true, so a failure to query the channel reads as a closed
	 * channel.
	 */
	public final boolean isClosed() {
		try {
			LogUtil.logMessage(TAG);

			new StringBuilder("手环SDK服务端 isClosed========")
					.append(channel.isClosed());
			LogUtil.logMessage(TAG);
			return channel.isClosed();

		} catch (Exception e) {

			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Never returns null. A null command, a null response and an exception all give an empty
	 * array, so callers see length 0 in every one of these cases.
	 */
	public final byte[] transmit(byte[] cmd) {
		try {
			LogUtil.logMessage(TAG);

			new StringBuilder("手环SDK服务端 transmit-----cmd--=======")
					.append(cmd == null ? " " : ISOUtils.hexString(cmd));
			LogUtil.logMessage(TAG);

			if (cmd != null) {
				// For example, a 5-byte command returns the channel's response bytes unchanged
				// when they are non-null.
				byte[] rsp = channel.transmit(cmd);

				new StringBuilder("手环SDK服务端 transmit-----rsp--=======")
						.append(rsp == null ? " " : ISOUtils.hexString(rsp));
				LogUtil.logMessage(TAG);

				if (rsp != null) {
					return rsp;
				} else {
					return new byte[0];
				}

			} else {
				LogUtil.logMessage(TAG);
				return new byte[0];
			}

		} catch (Exception e) {

			e.printStackTrace();
			return new byte[0];

		}

	}

}
