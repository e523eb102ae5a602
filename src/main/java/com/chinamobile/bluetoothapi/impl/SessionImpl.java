/*
 * Session that opens channels through the reader's SeServiceImpl and keeps the open ones in a set.
 * Each open method asks the service for a ChannelImpl and records it. Closing one channel goes
 * through releaseChannel, and closing the session goes through ReaderImpl.releaseSession, which
 * calls closeChannels and then markClosed. The channel set is changed only while holding its own
 * lock.
 */
package com.chinamobile.bluetoothapi.impl;

import android.annotation.SuppressLint;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISession;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceConnManager;


import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("NewApi")
class SessionImpl implements ISession {

	/**
	 * Field initialisers run before the constructor body, so the manager is already set when the
	 * connection check runs.
	 */
	DeviceConnManager connManager = ConnUtils.getDeviceManager();


	private final Set channels = new HashSet();

	private IReader reader;

	private boolean closed;

	private String connectionId;

	SessionImpl(String connectionId, IReader reader) throws IOException {
		// A session can only be created while the device reports CONNECTED; otherwise construction
		// fails with IOException.
		if (connManager.getDeviceConnState() != DeviceConnManager.DeviceConnState.CONNECTED) {
			throw new IOException("device isn't connected");
		}
		this.reader = reader;
		this.connectionId = connectionId;
		this.closed = false;
	}

	private ChannelImpl newBasicChannel(byte[] aid) throws IOException {
		// The channel is only added if the service call returns; when it throws, the set stays
		// unchanged.
		synchronized (channels) {
			ChannelImpl channel = ((SeServiceImpl) reader.getSEService())
					.openBasicChannel(this, aid);
			channels.add(channel);
			return channel;
		}
	}

	private ChannelImpl newLogicalChannel(byte[] aid) throws IOException {
		synchronized (channels) {
			ChannelImpl channel = ((SeServiceImpl) reader.getSEService())
					.openLogicalChannel(this, aid);
			channels.add(channel);
			return channel;
		}
	}

	private ChannelImpl newChannelByAid(byte[] aid) throws IOException {
		synchronized (channels) {
			ChannelImpl channel = ((SeServiceImpl) reader.getSEService())
					.openChannelByAid(this, aid);
			channels.add(channel);
			return channel;
		}
	}

	@Override
	public final IChannel openBasicChannel(byte[] aid) throws IOException {
		return newBasicChannel(aid);
	}

	@Override
	public final void close() {
		((ReaderImpl) reader).releaseSession(this);

	}

	/**
	 * A null channel is rejected up front rather than silently ignored.
	 */
	final void releaseChannel(ChannelImpl channel) {
		if (channel == null) {
			throw new NullPointerException("channel is null");
		}

		synchronized (channels) {
			// An exception from the service's closeChannel is swallowed, so the channel is still
			// marked closed and removed even when the device call fails.
			if (!channel.isClosed()) {
				try {
					((SeServiceImpl) reader.getSEService()).closeChannel(channel);

				} catch (Exception e) {
					// failures are ignored; the channel is marked closed anyway
				}
				channel.markClosed();
			}
			// Runs even for a channel that was already closed, so it is also dropped from the set.
			channels.remove(channel);
		}

	}

	@Override
	public final IChannel openLogicalChannel(byte[] APDU) throws IOException {
		return newLogicalChannel(APDU);
	}

	@Override
	public final boolean isClosed() {
		return this.closed;
	}

	@Override
	public final IChannel openChannelByAid(byte[] aid) throws IOException {
		return newChannelByAid(aid);
	}

	@Override
	public final void closeChannels() {
		synchronized (channels) {
			Iterator iter = channels.iterator();
			// Channels are not removed inside the loop; the set is cleared once the loop ends,
			// which avoids ConcurrentModificationException from changing the set while iterating
			// it.
			while (iter.hasNext()) {
				ChannelImpl channel = (ChannelImpl) iter.next();
				if (channel != null) {
					if (!channel.isClosed()) {
						try {
							((SeServiceImpl) reader.getSEService())
									.closeChannel(channel);
						} catch (Exception e) {
							// failures are ignored; the channel is marked closed anyway
						}
						channel.markClosed();
					}
				}
			}
			// Empties the set even for channels whose close failed, since they were marked closed
			// anyway.
			channels.clear();
		}

	}

	/**
	 * The cast assumes the reader given to the constructor is a ReaderImpl, as the one created by
	 * ReaderImpl.createSession is.
	 */
	public final ReaderImpl getReader() {
		return (ReaderImpl)reader;
	}

	final void markClosed() {
		this.closed = true;
	}

}
