/*
 * Connects the external APDU handler base class to the secure-element service. open creates a
 * session on the first reader and a logical channel to the given aid. buildApdu forwards command
 * bytes over that channel and returns the response, and close releases the channel and the
 * session. The static lastSession is shared by all instances, so each open first disconnects and
 * closes the session left by the last successful open. An I/O failure in open or buildApdu closes
 * the channel and session.
 */
package com.fenvetix.platform.device;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.watch.openmobile.LKLChannel;
import com.fenvetix.platform.watch.openmobile.LKLReader;
import com.fenvetix.platform.watch.openmobile.LKLSEService;
import com.fenvetix.platform.watch.openmobile.LKLSession;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;

import java.io.IOException;

public class ApduExternalHandlerImpl extends ApduExternalHandler {

	/**
	 * Session from the most recent successful open in any instance; the next open closes it before
	 * creating its own.
	 */
	private static LKLSession lastSession;

	private DeviceLogger logger = DeviceLoggerFactory.getLogger(ApduExternalHandlerImpl.class);

	private LKLSession session;
	private LKLChannel channel;
	private byte[] aid;
	private LKLSEService seService;

	public ApduExternalHandlerImpl(LKLSEService seService, byte[] aid) {
		this.seService = seService;
		this.aid = aid;
	}

	// whether the logical channel is open
	@Override
	public final boolean isBusy() {
		if (channel == null || channel.isClosed()) {
			return false;
		}
		return true;
	}

	// opens a session on the first reader and a logical channel to the aid
	@Override
	public final boolean open() {

		boolean isOpen = false;
		if (lastSession != null && !lastSession.isClosed()) {
			lastSession.disconnect();
			lastSession.close();
		}

		// These references are dropped, not closed; earlier ones are only released above if they
		// belong to lastSession.
		if (channel != null) {
			channel = null;
		}
		if (session != null) {
			session = null;
		}

		LKLReader[] readers = seService.getReaders();
		// With no readers, open returns false and leaves lastSession unchanged.
		if (readers.length > 0) {
			LKLReader reader = readers[0];
			try {
				session = reader.openSession();
				new StringBuilder("apdu chanel  ").append(StringUtil.bytesToHex(aid));
				LogUtil.log();
				channel = session.openLogicalChannel(aid);
				new StringBuilder("apdu chanel  ").append(StringUtil.bytesToHex(aid));
				LogUtil.log();
				// lastSession is recorded only after the logical channel opens, so a failed
				// channel open never becomes the shared session.
				lastSession = session;
				isOpen = true;
			} catch (IOException e) {
				logger.error("open session failed!", e);
				// The session may already be open when opening the channel fails, so close
				// releases it.
				close();
			}
		}
		return isOpen;
	}

	// closes the channel and the session
	@Override
	public final void close() {
		// The fields are kept after closing; a later open replaces them.
		if (channel != null)
			channel.close();
		if (session != null)
			session.close();
	}

	// sends an apdu over the channel and returns the response
	@Override
	public final byte[] buildApdu(byte[] apdu) {
		try {
			if (channel != null) {
				new StringBuilder("apdu exec ").append(StringUtil.bytesToHex(apdu));
				LogUtil.log();
				byte[] apduReseponse = channel.transmit(apdu);
				new StringBuilder("apdu reponse ").append(StringUtil.bytesToHex(apduReseponse));
				LogUtil.log();
				return apduReseponse;
			}
		} catch (IOException e) {
			logger.error("transmit data failed!", e);
			close();
		}
		// null is returned both when no channel exists and when the transmit failed.
		return null;
	}

	/**
	 * The open channel is kept across a reset; only close() releases it.
	 */
	@Override
	public final void onReset() {
	}
}
