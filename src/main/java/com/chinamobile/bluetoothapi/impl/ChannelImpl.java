/*
 * Handle for one channel inside a session: sending and receiving go through the reader's
 * SeServiceImpl, and closing goes through the owning session. The closed flag is only set by
 * markClosed, which the session calls once it has released the channel.
 */
package com.chinamobile.bluetoothapi.impl;

import com.chinamobile.bluetoothapi.IChannel;

import java.io.IOException;

/**
 * implement class for channel.
 * 
 */
class ChannelImpl implements IChannel {

	private SessionImpl session;

	private long channelId;

	private boolean basic;

	private boolean closed;

	ChannelImpl(SessionImpl session, long id, boolean basic) {
		this.session = session;
		this.channelId = id;
		this.basic = basic;
		this.closed = false;
	}

	@Override
	public final void close() {
		// Skipped when already closed, so a second close does nothing; releaseChannel asks the
		// service to close the channel, then marks it closed and drops it from the session.
		if (!isClosed()) {
			session.releaseChannel(this);
		}

	}

	@Override
	public final byte[] transmit(byte[] apdu) throws IOException {
		if (isClosed()) {
			throw new IllegalStateException("channel is closed");
		}
		// Both the reader's service and the result of getReader are cast to implementation
		// classes, so this channel only works with SeServiceImpl and ReaderImpl.
		SeServiceImpl service = (SeServiceImpl) session.getReader()
				.getSEService();
		byte[] resp = service.transmit(this, apdu);
		return resp;
	}

	@Override
	public final boolean isClosed() {
		return closed;
	}

	@Override
	public final byte[] receive() {
		byte[] ret = ((SeServiceImpl) session.getReader().getSEService())
				.receive(this);
		// An empty response is turned into null, so callers only have to test for null when there
		// is no data.
		if( (ret!= null)&&(ret.length == 0)){
			ret = null;
		}
		
		return ret;
	}

	final long getChannelId() {
		return channelId;
	}

	final void markClosed() {
		this.closed = true;
	}

}
