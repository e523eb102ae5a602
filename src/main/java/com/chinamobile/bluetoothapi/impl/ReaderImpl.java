/*
 * Reader that makes sessions and keeps track of the ones still open. openSession creates a
 * SessionImpl and adds it to the list; releaseSession closes its channels, marks it closed and
 * removes it.
 */
package com.chinamobile.bluetoothapi.impl;

import android.content.Context;

import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISEService;
import com.chinamobile.bluetoothapi.ISession;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reader implement class.
 * 
 */
class ReaderImpl implements IReader {

	/**
	 * Guarded by its own lock in createSession and releaseSession.
	 */
	private final ArrayList sessions = new ArrayList();

	private String readerName;

	private ISEService seService;

	private Context context;

	ReaderImpl(Context context,String readerName, ISEService seService) {
		this.readerName = readerName;
		this.seService = seService;
		this.context = context;
	}

	private SessionImpl createSession() throws IOException {

		synchronized (sessions) {
			// The reader name is passed as the session's connection id; the SessionImpl
			// constructor throws IOException when the device isn't connected, and then nothing is
			// added.
			SessionImpl session = new SessionImpl(getReaderName(), this);
			sessions.add(session);
			return session;
		}
	}

	@Override
	public final ISession openSession() throws IOException {

		return createSession();
	}

	final void releaseSession(SessionImpl session) {
		synchronized (sessions) {
			if (session != null) {
				// Channels are closed before the session is marked closed, and a session that is
				// already closed is only removed from the list.
				if (!session.isClosed()) {
					session.closeChannels();
					session.markClosed();
				}
			}
			sessions.remove(session);
		}

	}

	@Override
	public final ISEService getSEService() {
		return this.seService;
	}

	public final String getReaderName() {
		return readerName;
	}

}
